/*
 * Holds a span of days between two SimpleDates and turns it into counts or lists of days. Equality
 * and hashing both go through the "start-end" text, which lets ranges serve as map keys.
 */
package com.dorsanex.model2;

import java.util.ArrayList;
import java.util.List;

public class DateRange {
  // represents a range of days
	
  SimpleDate start;
  SimpleDate end;  

	public DateRange(SimpleDate start, SimpleDate end){
	  this.start = start;
	  this.end = end;
	          
	}
	
	public DateRange(SimpleDate start, int dur){
	  this.start = start;
	  // The end is start plus dur - 1, so dur 3 from the 1st gives the 1st through the 3rd.
	  this.end = start.plusDays(dur - 1);
	}
	
	// range spans from the start to the end
	public int getSpanDays() {
		// This is the difference in day numbers, so a range that starts and ends on the same day
		// spans 0.
		return SimpleDate.daysBetween(start, end);
	}  
	
	// range includes the first and last days
	public int getInclusiveDays() {
		// From the 1st to the 3rd this gives 2 + 1 = 3.
		return SimpleDate.daysBetween(start, end) + 1;
	}
	
	public SimpleDate getStart() {
		return start;
	}

	public List<SimpleDate> listDays() {
	  List<SimpleDate> daylist = new ArrayList<SimpleDate>();
	  
	  SimpleDate iterDay = start;
	  
		SimpleDate endDay = getEnd();
		// toKey orders like the dates, so comparing keys keeps both end days in the list.
		while (iterDay.toKey() <= endDay.toKey()) {  

		  daylist.add(iterDay);
		  iterDay = iterDay.plusDays(1);
	  }
	  
	  return daylist;
	}

	// includes all days between start and end
	public List<SimpleDate> listInnerDays() {
	  List<SimpleDate> daylist = new ArrayList<SimpleDate>();
	  
	  // Both end days are left out, so a range of one or two days gives an empty list.
	  SimpleDate iterDay = start.plusDays(1);
	  	  
	  SimpleDate endDay = getEnd();
	  while (iterDay.toKey() < endDay.toKey()) {  

		  daylist.add(iterDay);
		  iterDay = iterDay.plusDays(1);
	  }
	  
	  return daylist;
	}
	
	
	public boolean equals(Object o) {
		// This compares the text of both objects, which matches hashCode below.
		return toString().equals(o.toString());	  
	}

	public SimpleDate getEnd() {
		return end;
	}
	
	
	public int hashCode() {
		return toString().hashCode();
	}
	
	public String toString() {
		return start.toString() + "-" + end.toString();
	}
}
