package com.dorsanex.model2;

import java.util.ArrayList;
import java.util.List;

public class FertilityCalculator {
	private List<DayCount> dayCounts = new ArrayList<DayCount>();

	public void add(SimpleDate date, int count) {
		DayCount dayCount = new DayCount(date, count);
		dayCounts.add(dayCount);
	}
	
	public List<DayCount> getDayCounts() {
		return dayCounts;
	}

	/**
	 * The first match in insertion order wins. An unknown date gives 0, the same as a recorded
	 * zero.
	 */
	public int getCountFor(SimpleDate date) {
		for (DayCount dayCount : dayCounts) {
			if (dayCount.getDay().equals(date)) {
				return dayCount.getCount();
			}
		}

		return 0;
	}
}
