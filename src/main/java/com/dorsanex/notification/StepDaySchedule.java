/*
 * Collects the dates every step months after start, excluding start itself. The list is bounded by
 * end (inclusive) and by a limit yearsLimit years after start (exclusive), and isStartDay and
 * isLimitDay let callers recognise those two boundary dates by key.
 */
package com.dorsanex.notification;

import com.dorsanex.model2.SimpleDate;

import java.util.ArrayList;
import java.util.List;

public class StepDaySchedule {

	private SimpleDate start;
	private SimpleDate end;
	private List<SimpleDate> dates;
    private SimpleDate limit;
    private int step;
	
	public StepDaySchedule(SimpleDate start, SimpleDate end, int step, int yearsLimit) {
		this.start = start;
		this.end = end;
		dates = new ArrayList<SimpleDate>();
		limit = start.plusYears(yearsLimit);
        this.step = step;
		buildDates();
	}
	
	/**
	 * Start is never added here, unlike the other schedules. With step 6, yearsLimit 1 and a
	 * distant end, only start plus 6 months is listed, because start plus 12 months equals the
	 * limit and is excluded.
	 */
	private void buildDates() {
		SimpleDate d = start;
		int endInt = end.toKey();
		if ((d.toKey() > endInt) || (d.toKey() >= limit.toKey()))
			return;
		int months = 0;
		while (true) {
			months += step;
			// Each date is computed from start rather than from the previous date, so month-length
			// adjustments do not carry over.
			d = start.plusMonths(months);
			if ((d.toKey() > endInt) || (d.toKey() >= limit.toKey()))
				break;
			dates.add(d);
		}
	}
	
	public SimpleDate getStart() {
		return start;
	}

	public SimpleDate getEnd() {
		return end;
	}
	
	public boolean containsDate(SimpleDate d) {
		return dates.contains(d);
	}
	
	public boolean isStartDay(SimpleDate d) {
		return start.toKey() == d.toKey();
	}

	public boolean isLimitDay(SimpleDate d) {
		return limit.toKey() == d.toKey();
	}

}
