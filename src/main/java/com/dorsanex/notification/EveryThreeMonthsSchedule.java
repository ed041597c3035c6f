/*
 * Collects start and every date three calendar months after it, up to end inclusive, for
 * membership queries. Each date is computed from start as start.plusMonths(3k), not from the
 * previous date, so a day-of-month adjustment made by one step is not carried into the next.
 */
package com.dorsanex.notification;

import com.dorsanex.model2.SimpleDate;

import java.util.ArrayList;
import java.util.List;

public class EveryThreeMonthsSchedule {

	private SimpleDate start;
	private SimpleDate end;
	private List<SimpleDate> dates;
	
	public EveryThreeMonthsSchedule(SimpleDate start, SimpleDate end) {
		this.start = start;
		this.end = end;
		dates = new ArrayList<SimpleDate>();
		buildDates();
	}
	
	private void buildDates() {
		SimpleDate d = start;
		int endInt = end.toKey();
		// If start is after end the list stays empty; otherwise start itself is always included.
		if (d.toKey() > endInt)
			return;
		dates.add(d);
		int months = 0;
		while (true) {
			months += 3;
			d = start.plusMonths(months);
			if (d.toKey() > endInt)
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

}
