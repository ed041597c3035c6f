/*
 * Stores one float per day and derives trailing moving averages from them. putValue records a
 * value and remembers the latest day seen. computeMovingAverages walks each day from start to end
 * and averages whatever values fall in the window of offset days that ends on that day.
 */
package com.dorsanex.model2;

import java.util.HashMap;
import java.util.Map;

public class DailyAverages {
	
	private Map<SimpleDate, Float> values = new HashMap<SimpleDate, Float>();
	
	/**
	 * Null until the first putValue; it then only moves forward, so storing an older day leaves it
	 * unchanged.
	 */
	private SimpleDate latest = null;
	
	public void putValue(SimpleDate day, float value) {
		values.put(day, value);
		if ((latest == null) || (latest.isBefore(day))) {
			latest = day;
		}
	}

	public DailyAverages computeMovingAverages(SimpleDate start, SimpleDate end, int offset) {
		
		DailyAverages dailyAverages = new DailyAverages();		  
		
		SimpleDate cdate = start;
		while (cdate.isNotAfter(end)) {
			
			// The window starts offset - 1 days before the current day, so offset 7 on the 10th
			// averages the 4th through the 10th.
			SimpleDate startoffset = cdate.plusDays((offset - 1) * -1);
			SimpleDate gdate = startoffset;
			float runningTotal = 0f;
			int total = 0;
			while (gdate.isNotAfter(cdate)) {

				Float weight2 = getValueOn(gdate);			

				// Days with no stored value are skipped rather than counted as zero, so the
				// divisor is the number of days that have values.
				if (weight2 != null) {
					runningTotal += weight2;
					++total;
				}		
				gdate = gdate.nextDay();				  
			}

			// A window with no values adds no entry, and getValueOn on the result then returns
			// null for that day.
			if (total > 0) {
				dailyAverages.putValue(cdate, runningTotal / total);
			}    
			
			cdate = cdate.nextDay();			
		}
		
		return dailyAverages; 
	}

	public Float getValueOn(SimpleDate day) {
		return values.get(day);
	}
	
	public SimpleDate getLatest() {
		return latest;
	}
}
