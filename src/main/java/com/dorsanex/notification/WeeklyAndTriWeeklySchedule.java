/*
 * Places dates on a repeating 28-day cycle from start: a weekly date, then a three-weeks date 21
 * days later, then the next weekly date 7 days after that. Both lists are built once by the
 * constructor and are queried by equality.
 */
package com.dorsanex.notification;

import com.dorsanex.model2.SimpleDate;

import java.util.ArrayList;
import java.util.List;

public class WeeklyAndTriWeeklySchedule {

	private SimpleDate start;
	private SimpleDate end;
	private List<SimpleDate> weeklyDates;
	private List<SimpleDate> everyThreeWeeksDates;
	
	public WeeklyAndTriWeeklySchedule(SimpleDate start, SimpleDate end) {
		this.start = start;
		this.end = end;
		weeklyDates = new ArrayList<SimpleDate>();
		everyThreeWeeksDates = new ArrayList<SimpleDate>();
		buildDates();
	}
	
	/**
	 * If start is on or before end, it is always the first weekly date. Starting at day 0 with end
	 * at day 60, the weekly dates are 0, 28, 56 and the three-weeks dates are 21, 49.
	 */
	private void buildDates() {
		SimpleDate d = start;
		int endInt = end.toKey();
		if (d.toKey() > endInt)
			return;
		weeklyDates.add(d);
		while (true) {
			d = d.plusDays(21);
			if (d.toKey() > endInt)
				break;
			everyThreeWeeksDates.add(d);
			
			d = d.plusDays(7);
			if (d.toKey() > endInt)
				break;
			weeklyDates.add(d);
		}
	}
	
	public SimpleDate getStart() {
		return start;
	}

	public SimpleDate getEnd() {
		return end;
	}
	
	public boolean containsWeekly(SimpleDate d) {
		return weeklyDates.contains(d);
	}
	
	public boolean containsEveryThreeWeeks(SimpleDate d) {
		return everyThreeWeeksDates.contains(d);
	}

}
