package com.dorsanex.icons;

import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.R;
import com.dorsanex.model2.TestResult;

/**
 * Maps each ovulation test result to its calendar icon, day icon and name string.
 */
public class OvulationTestResources {
	/**
	 * Icon in a calendar cell.
	 */
	public static int getOvulationTestRes(TestResult result) {
		switch (result) {
		case POSITIVE:
			return CyleviaResourceIds.calendar_ovulation_test_positive;
		case NEGATIVE:
			return CyleviaResourceIds.calendar_ovulation_test_negative;
		case UNCERTAIN:
			return CyleviaResourceIds.calendar_ovulation_test_maybe;
		default:
			return 0;
		}
	}

	/**
	 * Icon on the day screen and in search results.
	 */
	public static int getDayOvulationTestRes(TestResult result) {
		switch (result) {
		case POSITIVE:
			return CyleviaResourceIds.day_ovulation_test_positive;
		case NEGATIVE:
			return CyleviaResourceIds.day_ovulation_test_negative;
		case UNCERTAIN:
			return CyleviaResourceIds.day_ovulation_test_maybe;
		default:
			return 0;
		}
	}

	/**
	 * Name of the result.
	 */
	public static int getStringId(TestResult result) {
		switch (result) {
		case POSITIVE:
			return R.string.lbl_test_positive;
		case NEGATIVE:
			return R.string.lbl_test_negative;
		case UNCERTAIN:
			return R.string.lbl_test_uncertain;
		default:
			return 0;
		}
	}
}
