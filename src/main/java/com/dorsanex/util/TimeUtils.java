/*
 * Converts between hours and minutes and minutes of the day, storing midnight as 1440 rather than
 * 0 and reading it back as 00:00.
 */
package com.dorsanex.util;

import java.util.Calendar;

public class TimeUtils {
		
	public static int getHours(int totalMinutes) {
		// Integer division. Only exactly 24 is wrapped below, so 1500 minutes still gives 25.
		int hours = totalMinutes / 60;
		
		// Converts 24:00 to 00:00.
		if (hours == 24) {
			hours = 0;
		}
		
		return hours; 
	}
	
	public static int getMinutes(int totalMinutes) {
		int hours = totalMinutes / 60;
		// Equals totalMinutes % 60 for non-negative input; 1439 gives 59.
		return totalMinutes - (hours * 60);		 
	}
	
	public static int toMinutesOfDay(int hours, int minutes) {
		// Treats 00:00 as 24:00.
		if (hours == 0 && minutes == 0) {
			// 00:00 becomes 1440, while 00:01 stays 1.
			hours += 24;
		}
		return hours * 60 + minutes;
	}
	
	public static int currentMinutesOfDay() {
		Calendar calendar = Calendar.getInstance();
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		return toMinutesOfDay(hours, minutes);
	}

	public static int makeTime(int hours, int minutes) {
		return toMinutesOfDay(hours, minutes);
	}

	public static int getHour(int totalMinutes) {
		return getHours(totalMinutes);
	}

	public static int getMinute(int totalMinutes) {
		return getMinutes(totalMinutes);
	}
}
