/*
 * Keeps a count for each date in a list, in the order the counts were set, and looks them up by
 * date.
 */
package com.dorsanex.model2;

import java.util.ArrayList;
import java.util.List;

public class FertilityCalculator {
	private List<DayCount> dayCounts = new ArrayList<DayCount>();

	public void setProbability(SimpleDate date, int count) {
		DayCount dayCount = new DayCount(date, count);
		dayCounts.add(dayCount);
	}
	
	public List<DayCount> getDayCounts() {
		return dayCounts;
	}

	/**
	 * Scans in insertion order and returns the first match, so if a date was set twice the earlier
	 * count wins; dates never set give 0.
	 */
	public int getProbability(SimpleDate date) {
		for (DayCount dayCount : dayCounts) {
			if (dayCount.getDay().equals(date)) {
				return dayCount.getCount();
			}
		}

		return 0;
	}

	/**
	 * The days set so far with their values, in insertion order, for the fertility chart.
	 */
	public List<FertilityEntry> getEntries() {
		List<FertilityEntry> entries = new ArrayList<FertilityEntry>();
		for (DayCount dayCount : dayCounts) {
			entries.add(new FertilityEntry(dayCount.getDay(), dayCount.getCount()));
		}
		return entries;
	}
}
