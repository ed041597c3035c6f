/*
 * Pairs one date with a whole-number count; equals treats two as equal when both the date and the
 * count match.
 */
package com.dorsanex.model2;

public class DayCount {
	private SimpleDate day;
	private int count;
	
	public DayCount(SimpleDate day, int count) {
		this.day = day;
		this.count = count;
	}

	public SimpleDate getDay() {
		return day;
	}

	public int getCount() {
		return count;
	}

	public boolean equals(Object object) {
		DayCount dayCount = (DayCount) object;

		return day.equals(dayCount.day)
				&& count == dayCount.count;
	}
}
