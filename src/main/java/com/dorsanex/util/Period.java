/*
 * Parses duration strings such as "P1Y2M" or "P2W3D" into year, month, week and day counts, and
 * remembers the unit of the last designator read.
 */
package com.dorsanex.util;

public class Period {

	public enum PeriodUnit {
		YEAR, MONTH, WEEK, DAY
	}

	private int years = 0;
	private int months = 0;
	private int weeks = 0;
	private int days = 0;

	private PeriodUnit unit;

	private Period(String value) {
		String v;
		int num = 0;
		// Starts at index 1, skipping the leading character. Digits accumulate into num until a Y,
		// M, W or D stores it and resets it. For "P2W3D" this gives weeks=2, days=3 and unit DAY.
		for (int i = 1; i < value.length(); ++i) {
			v = value.substring(i, i + 1);
			if (isInteger(v)) {
				num *= 10;
				// isInteger has already accepted this character, so parseIntOrZero does not fall
				// back to 0 here.
				num += parseIntOrZero(v);
			} else {
				if (v.equals("Y")) {
					years = num;
					unit = PeriodUnit.YEAR;
					num = 0;
				} else if (v.equals("M")) {
					months = num;
					unit = PeriodUnit.MONTH;
					num = 0;
				} else if (v.equals("W")) {
					weeks = num;
					unit = PeriodUnit.WEEK;
					num = 0;
				} else if (v.equals("D")) {
					days = num;
					unit = PeriodUnit.DAY;
					num = 0;
				}
			}
		}
	}

	private int parseIntOrZero(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	private boolean isInteger(String value) {
		if (value == null) {
			return false;
		}
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	public static Period parse(String value) {
		return new Period(value);
	}

	public int getTotalDays() {
		// Months and years are excluded, so "P2W3D" gives 17.
		return days + weeks * 7;
	}

	public int getMonths() {
		return months;
	}

	public PeriodUnit getUnit() {
		// Null when the string has no designator letter.
		return unit;
	}

	public int getWeeks() {
		return weeks;
	}

	public int getYears() {
		return years;
	}

	public int getDays() {
		return days;
	}
}
