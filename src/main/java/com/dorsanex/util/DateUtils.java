/*
 * Date arithmetic on epoch milliseconds.
 */
package com.dorsanex.util;

import java.util.Date;

public class DateUtils {

	public static int daysBetween(Date date1, Date date2) {
		// Whole days, truncated toward zero: 36 hours gives 1, and the result is negative when
		// date2 precedes date1.
		return (int) ((date2.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24));
	}

	public static Date latest(Date date1, Date date2) {
		// A null date counts as 0, so two nulls give null.
		long d1 = date1 != null ? date1.getTime() : 0;
		long d2 = date2 != null ? date2.getTime() : 0;
		long maxDate = Math.max(d1, d2);
		return maxDate != 0 ? new Date(maxDate) : null;
	}
}
