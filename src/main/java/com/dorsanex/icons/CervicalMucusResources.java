/*
 * Maps each MucusFertility level to four display resources: a calendar-cell id, a day-view id, a
 * plain string and a _sep string. Each lookup is its own switch and returns 0 for any constant it
 * does not list, so callers must treat 0 as no resource. A null argument throws
 * NullPointerException when the switch evaluates it.
 */
package com.dorsanex.icons;

import com.dorsanex.R;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.model2.MucusFertility;

public class CervicalMucusResources {
	public static int getCalendarCervicalMucusRes(MucusFertility cervicalMucus) {
		switch (cervicalMucus) {
		case INFERTILE:
			return CyleviaResourceIds.calendar_cervical_mucus_infertile;
		case PROBABLY_FERTILE:
			return CyleviaResourceIds.calendar_cervical_mucus_probably_fertile;
		case FERTILE:
			return CyleviaResourceIds.calendar_cervical_mucus_fertile;
		default:
			return 0;
		}
	}
	
	public static int getDayCervicalMucusRes(MucusFertility cervicalMucus) {
		switch (cervicalMucus) {
		case INFERTILE:
			return CyleviaResourceIds.day_cervical_mucus_infertile;
		case PROBABLY_FERTILE:
			return CyleviaResourceIds.day_cervical_mucus_probably_fertile;
		case FERTILE:
			return CyleviaResourceIds.day_cervical_mucus_fertile;
		default:
			return 0;
		}
	}
	
	/**
	 * Covers the same three levels as the other lookups, mapped to the _sep strings, so a new
	 * level needs a case in all four methods.
	 */
	public static int getCervicalMucusSepRes(MucusFertility m) {
		switch (m) {
		case INFERTILE:
			return R.string.infertile_sep;
		case PROBABLY_FERTILE:
			return R.string.probably_fertile_sep;
		case FERTILE:
			return R.string.fertile_sep;
		default:
			return 0;
		}
	}
	
	public static int getCervicalMucusRes(MucusFertility m) {
		switch (m) {
		case INFERTILE:
			return R.string.infertile;
		case PROBABLY_FERTILE:
			return R.string.probably_fertile;
		case FERTILE:
			return R.string.fertile;
		default:
			return 0;
		}
	}
}
