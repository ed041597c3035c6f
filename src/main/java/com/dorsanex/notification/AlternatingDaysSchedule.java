/*
 * Splits the days from start to end, both inclusive, into alternating runs of runLength active
 * days followed by gapLength rest days. The constructor fills both lists once, so later queries
 * are equality lookups in those lists. findRange widens a rest day to the whole contiguous rest
 * block around it.
 */
package com.dorsanex.notification;

import com.dorsanex.model2.DateRange;
import com.dorsanex.model2.SimpleDate;

import java.util.ArrayList;
import java.util.List;

public class AlternatingDaysSchedule {

	private SimpleDate start;
	private SimpleDate end;
	private int runLength;
	private int gapLength;
	private List<SimpleDate> activeDays;
	private List<SimpleDate> restDays;
	
	public AlternatingDaysSchedule(SimpleDate start, SimpleDate end, int runLength, int gapLength) {
		this.start = start;
		this.end = end;
		// An end before start is clamped to start, which leaves a one-day schedule.
		if (end.toKey() < this.start.toKey())
			this.end = this.start;
		this.runLength = runLength;
		this.gapLength = gapLength;
		activeDays = new ArrayList<SimpleDate>();
		restDays = new ArrayList<SimpleDate>();
		buildDays();
	}
	
	/**
	 * With run 2 and gap 1 from day 1 to day 6, the active days are 1, 2, 4, 5 and the rest days
	 * are 3 and 6. Each inner loop stops early at end.
	 */
	private void buildDays() {
		SimpleDate d = start;
		int endInt = end.toKey();
		if (d.toKey() > endInt)
			return;
		while (d.toKey() <= endInt) {
			for (int i = 0; i < runLength; i++) {
				if (d.toKey() <= endInt) {
					activeDays.add(d);
				}
				else
					break;
				d = d.plusDays(1);
			}
			for (int i = 0; i < gapLength; i++) {
				if (d.toKey() <= endInt) {
					restDays.add(d);
				}
				else
					break;
				d = d.plusDays(1);
			}
		}
	}
	
	/**
	 * Returns null for active days and for dates outside the schedule. In the example above,
	 * findRange(day 3) is day 3 to day 3.
	 */
	public DateRange findRange(SimpleDate d) {
		if (isRestDay(d)) {
			SimpleDate start = d;
			while (isRestDay(start.plusDays(-1))) {
				start = start.plusDays(-1);
			}
			SimpleDate end = d;
			while (isRestDay(end.plusDays(1))) {
				end = end.plusDays(1);
			}
			return new DateRange(start, end);
		}
		else
			return null;
	}
	
	public boolean isRestDay(SimpleDate d) {
		return restDays.contains(d);
	}

	public boolean isActiveDay(SimpleDate d) {
		return activeDays.contains(d);
	}
	
}
