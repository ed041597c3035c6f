/*
 * Holds a pregnancy span with a start and an optional end. A null end means the span is still
 * open, and it is then treated as running to SimpleDate.MAX_DATE when testing dates and overlaps.
 * Dates are compared through their toKey values.
 */
package com.dorsanex.model2;

public class PregnancyPeriod {
	
	private SimpleDate start, end;

	public PregnancyPeriod(SimpleDate start, SimpleDate end) {
		this.start = start;
		this.end = end;
	}

	public SimpleDate getEnd() {
		return end;
	}

	/**
	 * Counts both end days by adding one to daysBetween; an open span gives 0.
	 */
	public int getLength() {
		int res = 0;
		if (end != null) {
			res = SimpleDate.daysBetween(start, end) + 1;
		}
		return res;
	}

	public SimpleDate getStart() {
		return start;
	}
	
	/**
	 * Needs a non-null start; both ends are inclusive.
	 */
	public boolean containsDate(SimpleDate date) {
		int s = start.toKey();
		int e = SimpleDate.MAX_DATE.toKey();
		if (end != null) {
			e = end.toKey();
		}
		int m = date.toKey();
		
		return (m >= s && m <= e);
	}
	
	/**
	 * Check if this period overlaps with other period
	 */
	public boolean overlaps(PregnancyPeriod period) {
		// Closed spans overlap when each starts no later than the other ends, so a span that ends
		// on the day another starts overlaps it. A null start counts as SimpleDate.MIN_DATE.
		int min = SimpleDate.MIN_DATE.toKey();
		int s1 = start != null ? start.toKey() : min;
		int e1 = SimpleDate.MAX_DATE.toKey();
		if (end != null) {
			e1 = end.toKey();
		}
		int s2 = period.start != null ? period.getStart().toKey() : min;
		int e2 = SimpleDate.MAX_DATE.toKey();
		if (period.end != null) {
			e2 = period.getEnd().toKey();
		}
		return s2 <= e1 && s1 <= e2;
	}

	public void setEnd(SimpleDate end) {
		this.end = end;
	}

	/**
	 * Make sure pregnancy start is earlier than end
	 */
	public void orderDates() {
		if (end != null && end.toKey() < start.toKey()) {
			SimpleDate temp = end;
			end = start;
			start = temp;
		}
	}

	public SimpleDate getStartDate() {
		return start;
	}

	public SimpleDate getEndDate() {
		return end;
	}

	public boolean contains(SimpleDate date) {
		return containsDate(date);
	}
}
