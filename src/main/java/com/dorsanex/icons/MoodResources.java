/*
 * Maps each Mood constant to three display resources: a calendar-cell id, a day-view id and a name
 * string. The three methods are parallel switches that list the same constants in the same order,
 * and the resource names are built from the constant names as spelled. A mood added to or renamed
 * in the enum therefore needs a matching case and resource in each switch. A constant with no case
 * falls to default and yields 0, which callers must treat as no resource, and null throws
 * NullPointerException when the switch evaluates it.
 */
package com.dorsanex.icons;

import com.dorsanex.R;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.model2.Mood;

public class MoodResources {
	/**
	 * Returns the calendar-cell resource for a mood, taken from CyleviaResourceIds rather than R;
	 * the day-view lookup below uses the same names with the day_ prefix.
	 */
	public static int getCalendarMoodRes(Mood mood) {
		switch (mood) {
		// All three switches share this case order, which keeps them comparable line by line when
		// a mood is added.
		case ANGRY:
			return CyleviaResourceIds.calendar_mood_angry;
		case BORED:
			return CyleviaResourceIds.calendar_mood_bored;
		case CALM:
			return CyleviaResourceIds.calendar_mood_calm;
		case DEPRESSED:
			return CyleviaResourceIds.calendar_mood_depressed;
		case EXCITED:
			return CyleviaResourceIds.calendar_mood_excited;
		case FLIRTY:
			return CyleviaResourceIds.calendar_mood_flirty;
		case HAPPY:
			return CyleviaResourceIds.calendar_mood_happy;
		case INLOVE:
			return CyleviaResourceIds.calendar_mood_inlove;
		case INSECURE:
			return CyleviaResourceIds.calendar_mood_insecure;
		case MEAN:
			return CyleviaResourceIds.calendar_mood_mean;
		case MOODY:
			return CyleviaResourceIds.calendar_mood_moody;
		// NONE has its own resource rather than falling through to default, so an explicit no-mood
		// entry still yields a nonzero id to draw.
		case NONE:
			return CyleviaResourceIds.calendar_mood_none;
		case SAD:
			return CyleviaResourceIds.calendar_mood_sad;
		case SATISFIED:
			return CyleviaResourceIds.calendar_mood_satisfied;
		case SENSITIVE:
			return CyleviaResourceIds.calendar_mood_sensitive;
		case SLEEPY:
			return CyleviaResourceIds.calendar_mood_sleepy;
		case FATIGUED:
			return CyleviaResourceIds.calendar_mood_fatigued;
		case FORGETFUL:
			return CyleviaResourceIds.calendar_mood_forgetful;
		case UNBALANCED:
			return CyleviaResourceIds.calendar_mood_unbalanced;
		case JEALOUS:
			return CyleviaResourceIds.calendar_mood_jealous;
		case SCARED:
			return CyleviaResourceIds.calendar_mood_scared;
		case ENERGIZED:
			return CyleviaResourceIds.calendar_mood_energized;
		case HOPEFUL:
			return CyleviaResourceIds.calendar_mood_hopeful;
		case CONFUSED:
			return CyleviaResourceIds.calendar_mood_confused;
		case ANNOYED:
			return CyleviaResourceIds.calendar_mood_annoyed;
		case ANXIOUS:
			return CyleviaResourceIds.calendar_mood_anxious;
		case FRUSTRATING:
			return CyleviaResourceIds.calendar_mood_frustrating;
		case LOST:
			return CyleviaResourceIds.calendar_mood_lost;
		case SICK:
			return CyleviaResourceIds.calendar_mood_sick;
		case SWEET_PASSION:
			return CyleviaResourceIds.calendar_mood_sweet_passion;
		case SEXY:
			return CyleviaResourceIds.calendar_mood_sexy;
		// Resource names repeat the constant spelling exactly, as with LONELEY below, so a renamed
		// resource must be renamed in this case too.
		case PLAYFULL:
			return CyleviaResourceIds.calendar_mood_playfull;
		case DREAMY:
			return CyleviaResourceIds.calendar_mood_dreamy;
		case CREATIVE:
			return CyleviaResourceIds.calendar_mood_creative;
		case ADVENTURISM:
			return CyleviaResourceIds.calendar_mood_adventurism;
		case CURIOUS:
			return CyleviaResourceIds.calendar_mood_curious;
		case IN_PAIN:
			return CyleviaResourceIds.calendar_mood_in_pain;
		case DETERMINED:
			return CyleviaResourceIds.calendar_mood_determined;
		case EMOTIONAL:
			return CyleviaResourceIds.calendar_mood_emotional;
		case LONELEY:
			return CyleviaResourceIds.calendar_mood_loneley;
		case POWERLESS:
			return CyleviaResourceIds.calendar_mood_powerless;
		case PROUD:
			return CyleviaResourceIds.calendar_mood_proud;
		case WHINY:
			return CyleviaResourceIds.calendar_mood_whiny;
		case FOCUSED:
			return CyleviaResourceIds.calendar_mood_focused;
		// Reached by any Mood constant not listed above; 0 is never a valid resource id, so
		// callers can test for it before loading.
		default:
			return 0;
		}
	}
	
	/**
	 * Returns the day-view resource for a mood. It lists the same constants in the same order as
	 * getCalendarMoodRes and swaps the calendar_ prefix for day_, so both views cover the same set
	 * of moods.
	 */
	public static int getDayMoodRes(Mood mood) {
		switch (mood) {
		case ANGRY:
			return CyleviaResourceIds.day_mood_angry;
		case BORED:
			return CyleviaResourceIds.day_mood_bored;
		case CALM:
			return CyleviaResourceIds.day_mood_calm;
		case DEPRESSED:
			return CyleviaResourceIds.day_mood_depressed;
		case EXCITED:
			return CyleviaResourceIds.day_mood_excited;
		case FLIRTY:
			return CyleviaResourceIds.day_mood_flirty;
		case HAPPY:
			return CyleviaResourceIds.day_mood_happy;
		case INLOVE:
			return CyleviaResourceIds.day_mood_inlove;
		case INSECURE:
			return CyleviaResourceIds.day_mood_insecure;
		case MEAN:
			return CyleviaResourceIds.day_mood_mean;
		case MOODY:
			return CyleviaResourceIds.day_mood_moody;
		// As in the calendar lookup, NONE maps to a real resource here.
		case NONE:
			return CyleviaResourceIds.day_mood_none;
		case SAD:
			return CyleviaResourceIds.day_mood_sad;
		case SATISFIED:
			return CyleviaResourceIds.day_mood_satisfied;
		case SENSITIVE:
			return CyleviaResourceIds.day_mood_sensitive;
		case SLEEPY:
			return CyleviaResourceIds.day_mood_sleepy;
		case FATIGUED:
			return CyleviaResourceIds.day_mood_fatigued;
		case FORGETFUL:
			return CyleviaResourceIds.day_mood_forgetful;
		case UNBALANCED:
			return CyleviaResourceIds.day_mood_unbalanced;
		case JEALOUS:
			return CyleviaResourceIds.day_mood_jealous;
		case SCARED:
			return CyleviaResourceIds.day_mood_scared;
		case ENERGIZED:
			return CyleviaResourceIds.day_mood_energized;
		case HOPEFUL:
			return CyleviaResourceIds.day_mood_hopeful;
		case CONFUSED:
			return CyleviaResourceIds.day_mood_confused;
		case ANNOYED:
			return CyleviaResourceIds.day_mood_annoyed;
		case ANXIOUS:
			return CyleviaResourceIds.day_mood_anxious;
		case FRUSTRATING:
			return CyleviaResourceIds.day_mood_frustrating;
		case LOST:
			return CyleviaResourceIds.day_mood_lost;
		case SICK:
			return CyleviaResourceIds.day_mood_sick;
		case SWEET_PASSION:
			return CyleviaResourceIds.day_mood_sweet_passion;
		case SEXY:
			return CyleviaResourceIds.day_mood_sexy;
		case PLAYFULL:
			return CyleviaResourceIds.day_mood_playfull;
		case DREAMY:
			return CyleviaResourceIds.day_mood_dreamy;
		case CREATIVE:
			return CyleviaResourceIds.day_mood_creative;
		case ADVENTURISM:
			return CyleviaResourceIds.day_mood_adventurism;
		case CURIOUS:
			return CyleviaResourceIds.day_mood_curious;
		case IN_PAIN:
			return CyleviaResourceIds.day_mood_in_pain;
		case DETERMINED:
			return CyleviaResourceIds.day_mood_determined;
		case EMOTIONAL:
			return CyleviaResourceIds.day_mood_emotional;
		case LONELEY:
			return CyleviaResourceIds.day_mood_loneley;
		case POWERLESS:
			return CyleviaResourceIds.day_mood_powerless;
		case PROUD:
			return CyleviaResourceIds.day_mood_proud;
		case WHINY:
			return CyleviaResourceIds.day_mood_whiny;
		case FOCUSED:
			return CyleviaResourceIds.day_mood_focused;
		// A constant added only to the calendar switch would get a nonzero id from
		// getCalendarMoodRes but 0 here.
		default:
			return 0;
		}
	}
	
	/**
	 * Returns the string resource that names a mood, taken from R.string. Each id is the
	 * lowercased constant name plus _mood; for example, SWEET_PASSION gives sweet_passion_mood.
	 */
	public static int getMoodRes(Mood mood) {
		switch (mood) {
		case ANGRY:
			return R.string.angry_mood;
		case BORED:
			return R.string.bored_mood;
		case CALM:
			return R.string.calm_mood;
		case DEPRESSED:
			return R.string.depressed_mood;
		case EXCITED:
			return R.string.excited_mood;
		case FLIRTY:
			return R.string.flirty_mood;
		case HAPPY:
			return R.string.happy_mood;
		case INLOVE:
			return R.string.inlove_mood;
		case INSECURE:
			return R.string.insecure_mood;
		case MEAN:
			return R.string.mean_mood;
		case MOODY:
			return R.string.moody_mood;
		// NONE has its own label string, so a no-mood entry can be named in text as well as drawn.
		case NONE:
			return R.string.none_mood;
		case SAD:
			return R.string.sad_mood;
		case SATISFIED:
			return R.string.satisfied_mood;
		case SENSITIVE:
			return R.string.sensitive_mood;
		case SLEEPY:
			return R.string.sleepy_mood;
		case FATIGUED:
			return R.string.fatigued_mood;
		case FORGETFUL:
			return R.string.forgetful_mood;
		case UNBALANCED:
			return R.string.unbalanced_mood;
		case JEALOUS:
			return R.string.jealous_mood;
		case SCARED:
			return R.string.scared_mood;
		case ENERGIZED:
			return R.string.energized_mood;
		case HOPEFUL:
			return R.string.hopeful_mood;
		case CONFUSED:
			return R.string.confused_mood;
		case ANNOYED:
			return R.string.annoyed_mood;
		case ANXIOUS:
			return R.string.anxious_mood;
		case FRUSTRATING:
			return R.string.frustrating_mood;
		case LOST:
			return R.string.lost_mood;
		case SICK:
			return R.string.sick_mood;
		case SWEET_PASSION:
			return R.string.sweet_passion_mood;
		case SEXY:
			return R.string.sexy_mood;
		case PLAYFULL:
			return R.string.playfull_mood;
		case DREAMY:
			return R.string.dreamy_mood;
		case CREATIVE:
			return R.string.creative_mood;
		case ADVENTURISM:
			return R.string.adventurism_mood;
		case CURIOUS:
			return R.string.curious_mood;
		case IN_PAIN:
			return R.string.in_pain_mood;
		case DETERMINED:
			return R.string.determined_mood;
		case EMOTIONAL:
			return R.string.emotional_mood;
		case LONELEY:
			return R.string.loneley_mood;
		case POWERLESS:
			return R.string.powerless_mood;
		case PROUD:
			return R.string.proud_mood;
		case WHINY:
			return R.string.whiny_mood;
		case FOCUSED:
			return R.string.focused_mood;
		// Unlisted constants return 0, and passing that to a string lookup such as
		// Context.getString throws Resources.NotFoundException, so callers must check it first.
		default:
			return 0;
		}
	}
}
