/*
 * Maps each MoonPhase constant to a calendar-cell resource, a day-view resource and a name string.
 * The image ids are numbered 0 to 7 in the order the cases list the phases, from NEW_MOON through
 * WANING_CRESCENT, so the number in a resource name gives the phase's position in that sequence. A
 * constant without a case yields 0, and null throws NullPointerException.
 */
package com.dorsanex.icons;

import com.dorsanex.R;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.model2.MoonPhase;

public class MoonPhaseResources {
	public static int getCalendarMoonRes(MoonPhase moonPhase) {
		switch (moonPhase) {
		case NEW_MOON:
			return CyleviaResourceIds.calendar_moon_0;
		case WAXING_CRESCENT:
			return CyleviaResourceIds.calendar_moon_1;
		case FIRST_QUARTER:
			return CyleviaResourceIds.calendar_moon_2;
		case WAXING_GIBBOUS:
			return CyleviaResourceIds.calendar_moon_3;
		case FULL_MOON:
			// For example, FULL_MOON is the fifth case and takes index 4.
			return CyleviaResourceIds.calendar_moon_4;
		case WANING_GIBBOUS:
			return CyleviaResourceIds.calendar_moon_5;
		case LAST_QUARTER:
			return CyleviaResourceIds.calendar_moon_6;
		case WANING_CRESCENT:
			return CyleviaResourceIds.calendar_moon_7;
		default:
			return 0;
		}
	}

	/**
	 * Uses the same 0 to 7 numbering as getCalendarMoonRes, with the day_ prefix.
	 */
	public static int getDayMoonRes(MoonPhase moonPhase) {
		switch (moonPhase) {
		case NEW_MOON:
			return CyleviaResourceIds.day_moon_0;
		case WAXING_CRESCENT:
			return CyleviaResourceIds.day_moon_1;
		case FIRST_QUARTER:
			return CyleviaResourceIds.day_moon_2;
		case WAXING_GIBBOUS:
			return CyleviaResourceIds.day_moon_3;
		case FULL_MOON:
			return CyleviaResourceIds.day_moon_4;
		case WANING_GIBBOUS:
			return CyleviaResourceIds.day_moon_5;
		case LAST_QUARTER:
			return CyleviaResourceIds.day_moon_6;
		case WANING_CRESCENT:
			return CyleviaResourceIds.day_moon_7;
		default:
			return 0;
		}
	}

	/**
	 * Returns string ids named after each phase rather than numbered like the image resources.
	 */
	public static int getMoonPhaseRes(MoonPhase moonPhase) {
		switch (moonPhase) {
		case NEW_MOON:
			return R.string.moon_phase_new_moon;
		case WAXING_CRESCENT:
			return R.string.moon_phase_waxing_crescent;
		case FIRST_QUARTER:
			return R.string.moon_phase_first_quarter;
		case WAXING_GIBBOUS:
			return R.string.moon_phase_waxing_gibbous;
		case FULL_MOON:
			return R.string.moon_phase_full_moon;
		case WANING_GIBBOUS:
			return R.string.moon_phase_waning_gibbous;
		case LAST_QUARTER:
			return R.string.moon_phase_last_quarter;
		case WANING_CRESCENT:
			return R.string.moon_phase_waning_crescent;
		default:
			return 0;
		}
	}
}
