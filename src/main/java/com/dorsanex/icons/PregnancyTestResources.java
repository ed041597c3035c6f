package com.dorsanex.icons;

import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.R;
import com.dorsanex.model2.PregnancyTestResult;

/**
 * Maps each pregnancy test result to its calendar icon, day icon and name string.
 */
public class PregnancyTestResources {
	/**
	 * Icon in a calendar cell.
	 */
	public static int getPregnancyTestRes(PregnancyTestResult result) {
		switch (result) {
		case POSITIVE:
			return CyleviaResourceIds.calendar_pregnancy_test_positive;
		case NEGATIVE:
			return CyleviaResourceIds.calendar_pregnancy_test_negative;
		default:
			return 0;
		}
	}

	/**
	 * Icon on the day screen and in search results.
	 */
	public static int getDayPregnancyTestRes(PregnancyTestResult result) {
		switch (result) {
		case POSITIVE:
			return CyleviaResourceIds.day_pregnancy_test_positive;
		case NEGATIVE:
			return CyleviaResourceIds.day_pregnancy_test_negative;
		default:
			return 0;
		}
	}

	/**
	 * Name of the result.
	 */
	public static int getStringId(PregnancyTestResult result) {
		switch (result) {
		case POSITIVE:
			return R.string.lbl_test_positive;
		case NEGATIVE:
			return R.string.lbl_test_negative;
		default:
			return 0;
		}
	}
}
