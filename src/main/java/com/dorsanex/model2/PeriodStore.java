/*
 * Stores period date ranges and derives cycles and cycle statistics from them. Ranges are kept in
 * insertion order and are sorted by start only on demand, through ensureSorted and the sorted
 * flag, so each method that depends on order calls it first. A cycle runs from one period's start
 * to the day before the next period's start, so n ranges give at most n - 1 cycles. The averaging
 * and counting methods take the starts from a given date up to the latest start, look at the gaps
 * between neighbouring starts, and drop gaps longer than a given cap.
 */
package com.dorsanex.model2;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PeriodStore implements CycleStatistics {
	private List<DateRange> ranges;
	/**
	 * ensureSorted() sets this, and clear() and addRange() reset it.
	 */
	private boolean sorted = false;

	public PeriodStore() {
		ranges = new ArrayList<DateRange>();
	}

	/**
	 * This method and lastRange both sort first and return null on an empty store. firstStart and
	 * lastStart pass that on as a null date.
	 */
	private DateRange firstRange() {
		ensureSorted();
		if (ranges.size() > 0) {
			return ranges.get(0);
		}
		return null;
	}

	private DateRange lastRange() {
		ensureSorted();
		if (ranges.size() > 0) {
			return ranges.get(ranges.size() - 1);
		}
		return null;
	}

	/**
	 * Collections.sort is stable, so ranges with the same start keep the order they were added in.
	 * Sorting happens at most once between addRange or clear calls.
	 */
	private void ensureSorted() {
		if (!sorted) {
			// record *must* be ordered from oldest to newest
			Collections.sort(ranges, new Comparator<DateRange>() {

				@Override
				public int compare(DateRange lhs, DateRange rhs) {
					return lhs.getStart().compareTo(rhs.getStart());
				}
			});
			sorted = true;
		}
	}

	/**
	 * Returns each cycle whose first day is on or after date. Example: starts on days 1, 29 and
	 * 57, with date set to day 29, give one cycle, day 29 to day 56. The newest range never starts
	 * a cycle because it has no successor.
	 */
	public List<DateRange> getPeriodsAfter(SimpleDate date) {
		ensureSorted();
		List<DateRange> result = new ArrayList<DateRange>();
		for (int i = 1; i < ranges.size(); i++) {
			SimpleDate prevStart = ranges.get(i - 1).getStart();
			SimpleDate thisStart = ranges.get(i).getStart();
			Log.d("prev", prevStart.toKeyString());
			Log.d("this", thisStart.toKeyString());
			if (prevStart.isOnOrAfter(date)) {
				result.add(new DateRange(prevStart, thisStart.plusDays(-1)));
			}
		}
		return result;
	}

	/**
	 * The bounds 0 and Integer.MAX_VALUE accept every cycle whose day count from daysBetween is
	 * not negative.
	 */
	public List<DateRange> getAllPeriods() {
		return getCyclesInRange(0, Integer.MAX_VALUE);
	}

	/**
	 * Returns the stored list itself, in whatever order it currently has. It is sorted only if an
	 * ordered query ran since the last addRange or clear.
	 */
	public List<DateRange> getRanges() {
		return ranges;
	}

	public void addRange(DateRange range) {
		ranges.add(range);
		sorted = false;
	}

	public void clear() {
		ranges.clear();
		sorted = false;
	}

	/**
	 * Rounded mean of the gaps between neighbouring starts from date through the latest start,
	 * skipping gaps longer than range. Returns 0 when no gap qualifies, including on an empty
	 * store. Example: gaps of 28, 30 and 60 with range 45 give (28 + 30) / 2 = 29.
	 */
	public int averageGap(SimpleDate date, int range) {
		int sum = 0;
		int count = 0;
		SimpleDate lastStart = lastStart();
		List<SimpleDate> allStarts = getStartsBetween(date, lastStart);
		for (int i = 0; i < allStarts.size() - 1; i++) {
			SimpleDate prevStart = allStarts.get(i);
			SimpleDate thisStart = allStarts.get(i + 1);
			int gap = SimpleDate.daysBetween(prevStart, thisStart);
			if (gap <= range) {
				sum += gap;
				count++;
			}
		}
		return count > 0 ? Math.round((float) sum / count) : 0;
	}

	/**
	 * Rounded mean of getInclusiveDays over the ranges that start from date through the latest
	 * start; 0 when there are none. The local list hides the field of the same name.
	 */
	public int getAveragePeriodLength(SimpleDate date) {
		int sum = 0;
		int count = 0;
		SimpleDate lastStart = lastStart();
		List<DateRange> ranges = getRangesStartingBetween(date, lastStart);
		for (int i = 0; i < ranges.size(); i++) {
			DateRange pr = ranges.get(i);
			sum += pr.getInclusiveDays();
			count++;
		}
		return count > 0 ? Math.round((float) sum / count) : 0;
	}

	/**
	 * Counts the gaps between neighbouring starts from date on that are no longer than
	 * maxCycleLengthInDays; k starts give at most k - 1 gaps.
	 */
	public int countCyclesUpTo(SimpleDate date, int maxCycleLengthInDays) {
		int count = 0;
		SimpleDate lastStart = lastStart();
		List<SimpleDate> allStarts = getStartsBetween(date, lastStart);
		for (int i = 0; i < allStarts.size() - 1; i++) {
			SimpleDate prevStart = allStarts.get(i);
			SimpleDate thisStart = allStarts.get(i + 1);
			int gap = SimpleDate.daysBetween(prevStart, thisStart);
			if (gap <= maxCycleLengthInDays) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Both bounds are inclusive. With gaps of 21 and 35 days, getCyclesInRange(21, 35) returns
	 * both cycles, each ending the day before the next start.
	 */
	public List<DateRange> getCyclesInRange(int minCycle, int maxCycle) {
		ensureSorted();
		List<DateRange> result = new ArrayList<DateRange>();
		for (int i = 1; i < ranges.size(); i++) {
			SimpleDate prevStart = ranges.get(i - 1).getStart();
			SimpleDate thisStart = ranges.get(i).getStart();
			int cycleLengthInDays = SimpleDate.daysBetween(prevStart,
					thisStart);
			if (cycleLengthInDays >= minCycle && cycleLengthInDays <= maxCycle) {
				result.add(new DateRange(prevStart, thisStart.plusDays(-1)));
			}
		}
		return result;
	}

	public SimpleDate firstStart() {
		DateRange first = firstRange();
		return first != null ? first.getStart() : null;
	}

	public SimpleDate lastStart() {
		DateRange last = lastRange();
		return last != null ? last.getStart() : null;
	}

	/**
	 * Walks getRanges in its current order without sorting. It keeps each start that is on or
	 * after date and stops at the first start before it. Returns null when the store is empty or
	 * the first range already starts before date.
	 */
	public SimpleDate lastStartFrom(SimpleDate date) {
		SimpleDate startDate = null;
		for (DateRange dateRange : getRanges()) {
			if (dateRange.getStart().isOnOrAfter(date)) {
				startDate = dateRange.getStart();
			} else {
				break;
			}
		}
		return startDate;
	}

	/**
	 * Both ends are inclusive and are compared by toKey; the method sorts first, so the result is
	 * ordered by start.
	 */
	public List<DateRange> getRangesStartingBetween(SimpleDate start, SimpleDate end) {
		ensureSorted();
		List<DateRange> result = new ArrayList<DateRange>();
		for (int i = 0; i < ranges.size(); i++) {
			DateRange pr = ranges.get(i);
			if (pr.getStart().toKey() >= start.toKey()
					&& pr.getStart().toKey() <= end.toKey()) {
				result.add(pr);
			}
		}
		return result;
	}

	/**
	 * Smallest and largest gap between neighbouring starts from date on, among gaps no longer than
	 * maxCycleLengthInDays, or null when fewer than minCount gaps qualify. Example: gaps of 26, 31
	 * and 70 with a cap of 45 and minCount 2 give count 2 and a range of 26 to 31.
	 */
	public CountRange getCycleRange(SimpleDate date, int minCount,
			int maxCycleLengthInDays) {
		int count = 0;
		int minGap = 0;
		int maxGap = 0;
		SimpleDate lastStart = lastStart();
		List<SimpleDate> allStarts = getStartsBetween(date, lastStart);
		for (int i = 0; i < allStarts.size() - 1; i++) {
			SimpleDate prevStart = allStarts.get(i);
			SimpleDate thisStart = allStarts.get(i + 1);
			int gap = SimpleDate.daysBetween(prevStart, thisStart);
			if (gap <= maxCycleLengthInDays) {
				if (gap > maxGap) {
					maxGap = gap;
				}
				// minGap starts at 0, and 0 also marks it as unset, so the first qualifying gap
				// always replaces it.
				if (gap < minGap || minGap == 0) {
					minGap = gap;
				}
				count++;
			}
		}
		// With minCount 0 and no qualifying gap, this returns a range of 0 to 0 rather than null.
		if (count >= minCount) {
			return new CountRange(minGap, maxGap);
		} else {
			return null;
		}
	}

	/**
	 * One start per range, oldest first; equal starts are all kept.
	 */
	public List<SimpleDate> getAllStarts() {
		ensureSorted();
		List<SimpleDate> result = new ArrayList<SimpleDate>(ranges.size());
		for (DateRange pr: ranges) {
			result.add(pr.getStart());
		}
		return result;
	}

	/**
	 * Both dates are inclusive. Callers pass lastStart as date2, which is null on an empty store,
	 * but then no range is compared and the result is empty.
	 */
	public List<SimpleDate> getStartsBetween(SimpleDate date1, SimpleDate date2) {
		List<DateRange> prList = getRangesStartingBetween(date1, date2);
		List<SimpleDate> startList = new ArrayList<SimpleDate>(prList.size());
		for (DateRange pr: prList) {
			startList.add(pr.getStart());
		}
		return startList;
	}

	/**
	 * Scans getRanges in its current order, without sorting, and returns the end of the first
	 * range whose end is on or before date; null when there is none.
	 */
	public SimpleDate findEndOnOrBefore(SimpleDate date) {
		for (DateRange range: getRanges()) {
			SimpleDate endDate = range.end;
			if (date.isOnOrAfter(endDate)) {
				return endDate;
			}
		}
		return null;
	}
}
