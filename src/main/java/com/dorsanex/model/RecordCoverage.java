package com.dorsanex.model;

import com.dorsanex.model2.SimpleDate;

import java.util.List;

public class RecordCoverage {
	/**
	 * @param dates
	 *            list of dates with not-null values
	 * @return share of days having records within given range (inclusive),
	 *         counted from the first recorded date in the range
	 */
	public static float recordedFraction(List<SimpleDate> dates,
			SimpleDate firstDate, SimpleDate lastDate) {
		SimpleDate firstMeasuredDate = null;
		int measuredCount = 0;
		for (SimpleDate date : dates) {
			if (date.toKey() >= firstDate.toKey() && date.toKey() <= lastDate.toKey()) {
				if (firstMeasuredDate == null
						|| date.toKey() < firstMeasuredDate.toKey()) {
					firstMeasuredDate = date;
				}
				measuredCount++;
			}
		}
		// No dates inside the range gives 0, and the division below is never reached.
		if (measuredCount == 0) {
			return 0.0f;
		} else {
			// The denominator runs from the first recorded day in range to lastDate, inclusive.
			// Range 1–10 with records on 4, 6 and 8 gives 3/7 ≈ 0.43.
			int totalDayCount = SimpleDate.daysBetween(firstDate, lastDate) + 1;
			int firstExpectedDate = firstMeasuredDate.toKey() > firstDate.toKey() ? SimpleDate
					.daysBetween(firstMeasuredDate, lastDate) + 1 : totalDayCount;
			return (float) measuredCount / (float) firstExpectedDate;
		}
	}
}
