/*
 * Looks up the resource ids that draw and name each pill item, keeping no state, so the three
 * static methods can be called in any order. Each one is a switch over TrackableItem with the same
 * thirty pill cases in the same order. The two icon lookups return ids from CyleviaResourceIds,
 * and the name lookup returns R.string ids. Any other item falls to the default branch;
 * TrackableItem.NOTE, for example, gives 0 from all three. A pill item added to the enum needs a
 * case in each switch, or it is treated like a non-pill item.
 */
package com.dorsanex.icons;

import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.R;
import com.dorsanex.model2.TrackableItem;

/**
 * Maps each pill item to its calendar icon, day icon and name string, like MoodResources does for
 * moods. Items that are no pill give 0.
 */
public class PillResources {
	/**
	 * Icon in a calendar cell.
	 */
	public static int getCalendarPillRes(TrackableItem pill) {
		// A switch on a null item throws NullPointerException before any case is tested, so
		// callers must pass an item. The calendar ids are separate constants from the day ids, so
		// a pill can be drawn differently in a calendar cell than on the day screen.
		switch (pill) {
		case PILL:
			return CyleviaResourceIds.calendar_pill;
		case HORMONAL_CONTRACEPTIVE_PILL:
			return CyleviaResourceIds.calendar_hormonal_contraceptive_pill;
		case EMERGENCY_CONTRACEPTIVE_PILL:
			return CyleviaResourceIds.calendar_emergency_contraceptive_pill;
		case MULTIVITAMIN_PILL:
			return CyleviaResourceIds.calendar_multivitamin_pill;
		case ANTI_DEPRESSANT_PILL:
			return CyleviaResourceIds.calendar_anti_depressant_pill;
		case ANTI_INFLAMMATORY_PILL:
			return CyleviaResourceIds.calendar_anti_inflammatory_pill;
		case ANTIBIOTICS_PILL:
			return CyleviaResourceIds.calendar_antibiotics_pill;
		case SLEEPING_PILL:
			return CyleviaResourceIds.calendar_sleeping_pill;
		case HEADACHE_PILL:
			return CyleviaResourceIds.calendar_headache_pill;
		case MIGRAINE_PILL:
			return CyleviaResourceIds.calendar_migraine_pill;
		case PAIN_RELIEF_PILL:
			return CyleviaResourceIds.calendar_pain_relief_pill;
		case ESTROGEN_PILL:
			return CyleviaResourceIds.calendar_estrogen_pill;
		case PROGESTRONE_PILL:
			return CyleviaResourceIds.calendar_progestrone_pill;
		case VITAMIN_D_PILL:
			return CyleviaResourceIds.calendar_vitamin_d_pill;
		case PRENATAL_VITAMIN_PILL:
			return CyleviaResourceIds.calendar_prenatal_vitamins_pill;
		case HRT_PILL:
			return CyleviaResourceIds.calendar_hrt_pill;
		case ALLERGY_PILL:
			return CyleviaResourceIds.calendar_allergy_pill;
		case ANTI_ANXIETY_PILL:
			return CyleviaResourceIds.calendar__anti_anxiety_pill;
		case ANTIVIRALS_PILL:
			return CyleviaResourceIds.calendar_antivirals_pill;
		case BIOTIN_PILL:
			return CyleviaResourceIds.calendar_biotin_pill;
		case BLOOD_PRESSURE_PILL:
			return CyleviaResourceIds.calendar_blood_pressure_pill;
		case ESMYA_PILL:
			return CyleviaResourceIds.calendar_esmya_pill;
		case HEARTBURN_ACID_PILL:
			return CyleviaResourceIds.calendar_heartburn_acid_pill;
		case LAXATIVES_PILL:
			return CyleviaResourceIds.calendar_laxatives_pill;
		case PRIMOLUT_NOR_PILL:
			return CyleviaResourceIds.calendar_primolut_nor_pill;
		case PROBIOTICS_PILL:
			return CyleviaResourceIds.calendar_probiotics_pill;
		case SILICA_PILL:
			return CyleviaResourceIds.calendar_silica_pill;
		case SLIMMING_PILL:
			return CyleviaResourceIds.calendar_slimming_pill;
		case THYROID_PILL:
			return CyleviaResourceIds.calendar_thyroid_pill;
		case VITAMINS_B12_PILL:
			return CyleviaResourceIds.calendar_vitamins_b12_pill;
		// 0 is the platform's null resource id (Resources.ID_NULL) and names no real drawable, so
		// callers must test for it before loading an icon.
		default:
			return 0;
		}
	}

	/**
	 * Icon on the day screen and in the pill list.
	 */
	public static int getDayPillRes(TrackableItem pill) {
		// Mirrors getCalendarPillRes case for case, but with the day_ constants. HRT_PILL, for
		// instance, gives calendar_hrt_pill there and day_hrt_pill here. Keeping both lists in the
		// same order makes a missing case easy to spot.
		switch (pill) {
		case PILL:
			return CyleviaResourceIds.day_pill;
		case HORMONAL_CONTRACEPTIVE_PILL:
			return CyleviaResourceIds.day_hormonal_contraceptive_pill;
		case EMERGENCY_CONTRACEPTIVE_PILL:
			return CyleviaResourceIds.day_emergency_contraceptive_pill;
		case MULTIVITAMIN_PILL:
			return CyleviaResourceIds.day_multivitamin_pill;
		case ANTI_DEPRESSANT_PILL:
			return CyleviaResourceIds.day_anti_depressant_pill;
		case ANTI_INFLAMMATORY_PILL:
			return CyleviaResourceIds.day_anti_inflammatory_pill;
		case ANTIBIOTICS_PILL:
			return CyleviaResourceIds.day_antibiotics_pill;
		case SLEEPING_PILL:
			return CyleviaResourceIds.day_sleeping_pill;
		case HEADACHE_PILL:
			return CyleviaResourceIds.day_headache_pill;
		case MIGRAINE_PILL:
			return CyleviaResourceIds.day_migraine_pill;
		case PAIN_RELIEF_PILL:
			return CyleviaResourceIds.day_pain_relief_pill;
		case ESTROGEN_PILL:
			return CyleviaResourceIds.day_estrogen_pill;
		case PROGESTRONE_PILL:
			return CyleviaResourceIds.day_progestrone_pill;
		case VITAMIN_D_PILL:
			return CyleviaResourceIds.day_vitamin_d_pill;
		case PRENATAL_VITAMIN_PILL:
			return CyleviaResourceIds.day_prenatal_vitamins_pill;
		case HRT_PILL:
			return CyleviaResourceIds.day_hrt_pill;
		case ALLERGY_PILL:
			return CyleviaResourceIds.day_allergy_pill;
		case ANTI_ANXIETY_PILL:
			return CyleviaResourceIds.day_anti_anxiety_pill;
		case ANTIVIRALS_PILL:
			return CyleviaResourceIds.day_antivirals_pill;
		case BIOTIN_PILL:
			return CyleviaResourceIds.day_biotin_pill;
		case BLOOD_PRESSURE_PILL:
			return CyleviaResourceIds.day_blood_pressure_pill;
		case ESMYA_PILL:
			return CyleviaResourceIds.day_esmya_pill;
		case HEARTBURN_ACID_PILL:
			return CyleviaResourceIds.day_heartburn_acid_pill;
		case LAXATIVES_PILL:
			return CyleviaResourceIds.day_laxatives_pill;
		case PRIMOLUT_NOR_PILL:
			return CyleviaResourceIds.day_primolut_nor_pill;
		case PROBIOTICS_PILL:
			return CyleviaResourceIds.day_probiotics_pill;
		case SILICA_PILL:
			return CyleviaResourceIds.day_silica_pill;
		case SLIMMING_PILL:
			return CyleviaResourceIds.day_slimming_pill;
		case THYROID_PILL:
			return CyleviaResourceIds.day_thyroid_pill;
		case VITAMINS_B12_PILL:
			return CyleviaResourceIds.day_vitamins_b12_pill;
		// This 0 matches the calendar lookup's result, so an item that is not a pill gets neither
		// icon.
		default:
			return 0;
		}
	}

	/**
	 * Name string.
	 */
	public static int getNameRes(TrackableItem pill) {
		// Names come from the app's string resources rather than CyleviaResourceIds, so they
		// follow the device locale like any other string. A name exists only for the same thirty
		// items that have icons.
		switch (pill) {
		case PILL:
			return R.string.pill;
		case HORMONAL_CONTRACEPTIVE_PILL:
			return R.string.hormonal_contraceptive_pill;
		case EMERGENCY_CONTRACEPTIVE_PILL:
			return R.string.emergency_contraceptive_pill;
		case MULTIVITAMIN_PILL:
			return R.string.multivitamin_pill;
		case ANTI_DEPRESSANT_PILL:
			return R.string.anti_depressant_pill;
		case ANTI_INFLAMMATORY_PILL:
			return R.string.anti_inflammatory_pill;
		case ANTIBIOTICS_PILL:
			return R.string.antibiotics_pill;
		case SLEEPING_PILL:
			return R.string.sleeping_pill;
		case HEADACHE_PILL:
			return R.string.headache_pill;
		case MIGRAINE_PILL:
			return R.string.migraine_pill;
		case PAIN_RELIEF_PILL:
			return R.string.pain_relief_pill;
		case ESTROGEN_PILL:
			return R.string.estrogen_pill;
		case PROGESTRONE_PILL:
			return R.string.progesterone_pill;
		case VITAMIN_D_PILL:
			return R.string.vitamin_d_pill;
		case PRENATAL_VITAMIN_PILL:
			return R.string.prenatal_vitamin_pill;
		case HRT_PILL:
			return R.string.hrt_pill;
		case ALLERGY_PILL:
			return R.string.allergy_pill;
		case ANTI_ANXIETY_PILL:
			return R.string.anti_anxiety_pill;
		case ANTIVIRALS_PILL:
			return R.string.antivirals_pill;
		case BIOTIN_PILL:
			return R.string.biotin_pill;
		case BLOOD_PRESSURE_PILL:
			return R.string.blood_pressure_pill;
		case ESMYA_PILL:
			return R.string.esmya_pill;
		case HEARTBURN_ACID_PILL:
			return R.string.heartburn_acid_pill;
		case LAXATIVES_PILL:
			return R.string.laxatives_pill;
		case PRIMOLUT_NOR_PILL:
			return R.string.primolut_nor_pill;
		case PROBIOTICS_PILL:
			return R.string.probiotics_pill;
		case SILICA_PILL:
			return R.string.silica_pill;
		case SLIMMING_PILL:
			return R.string.slimming_pill;
		case THYROID_PILL:
			return R.string.thyroid_pill;
		case VITAMINS_B12_PILL:
			return R.string.vitamins_b12_pill;
		default:
			// Passing this 0 to Context.getString would throw Resources.NotFoundException, so a
			// caller must check the result before looking up the text.
			return 0;
		}
	}
}
