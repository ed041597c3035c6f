/*
 * Classifies dates 7 days apart from start in a repeating four-week cycle: week 0 is weekly, weeks
 * 1 and 2 are interim, week 3 is every-third-week, and week 4 is weekly again. Each date is
 * stepped from the previous one, and building stops at the first step past end, so the three lists
 * never overlap.
 */
package com.dorsanex.notification;

import com.dorsanex.model2.SimpleDate;

import java.util.ArrayList;
import java.util.List;

public class WeeklyPatternSchedule {

	private SimpleDate start;
	private SimpleDate end;
	private List<SimpleDate> weeklyDates;
	private List<SimpleDate> everyThirdWeekDates;
	private List<SimpleDate> interimDates;
	
	public WeeklyPatternSchedule(SimpleDate start, SimpleDate end) {
		this.start = start;
		this.end = end;
		weeklyDates = new ArrayList<SimpleDate>();
		everyThirdWeekDates = new ArrayList<SimpleDate>();
		interimDates = new ArrayList<SimpleDate>();
		buildDates();
	}
	
	/**
	 * With start at day 0 and end at day 35, the weekly dates are 0 and 28, the interim dates are
	 * 7, 14 and 35, and the every-third-week date is 21. A start after end leaves all three lists
	 * empty.
	 */
	private void buildDates() {
		SimpleDate d = start;
		int endInt = end.toKey();
		if (d.toKey() > endInt)
			return;
		weeklyDates.add(d);
		while (true) {
			d = d.plusDays(7);
			if (d.toKey() > endInt)
				break;
			interimDates.add(d);
			
			d = d.plusDays(7);
			if (d.toKey() > endInt)
				break;
			interimDates.add(d);
			
			d = d.plusDays(7);
			if (d.toKey() > endInt)
				break;
			everyThirdWeekDates.add(d);
			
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
	
	/**
	 * These lookups rely on SimpleDate equality, because the lists hold the stepped date objects
	 * rather than their keys.
	 */
	public boolean containsEveryThirdWeek(SimpleDate d) {
		return everyThirdWeekDates.contains(d);
	}
	
	public boolean containsWeekly(SimpleDate d) {
		return weeklyDates.contains(d);
	}
	
	public boolean containsInterim(SimpleDate d) {
		return interimDates.contains(d);
	}

}
