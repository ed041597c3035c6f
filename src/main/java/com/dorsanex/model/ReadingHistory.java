package com.dorsanex.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Daily readings, used to find the level before the first rise.
 */
public class ReadingHistory {
	/**
	 * Keyed by day number; a second reading for the same day replaces the first.
	 */
	private Map<Integer, Float> readings = new HashMap<Integer, Float>();
	private Integer firstDay;
	private Integer lastDay;
	private float threshold;
	private float offset;

	// number of readings from which on a rise over the previous day is checked
	private static final int tNum = 10;

	public ReadingHistory(float threshold, float offset) {
		this.threshold = threshold;
		this.offset = offset;
	}

	private Float getReading(int day) {
		return readings.get(day);
	}

	/**
	 * Days may arrive in any order; firstDay and lastDay widen to cover every day added.
	 */
	public void addReading(int day, float reading) {
		readings.put(day, reading);
		if (firstDay == null || day < firstDay) {
			firstDay = day;
		}
		if (lastDay == null || day > lastDay) {
			lastDay = day;
		}
	}

	// returns the highest reading before the first rise of at least threshold, plus offset
	public Float findRiseLevel() {
		if (firstDay == null || lastDay == null) {
			return null;
		}
		int n = 0;
		// temp is the one day temperature
		Float temp;

		// maxTempForCover is the highest temperature in the actual cover line calculation area
		Float maxTempForCover = null;
		// Every day from firstDay to lastDay must have a reading; one gap makes the whole result
		// null.
		for (int day = firstDay; day <= lastDay; day++) {
			n++;
			temp = getReading(day);

			// if one temperature is missing not possible to count - return NULL
			if (temp == null) {
				return null;
			}

			// the first tNum - 1 days are not checked
			if (n >= tNum) {

				// this day is:
				Float tDay = temp;
				// and yesterday is:
				Float tYesterday = getReading(day - 1);

				// a rise of at least threshold over yesterday gives maxTempForCover + offset
				if ((tDay - tYesterday) >= threshold) {
					// maxTempForCover holds the highest of all earlier days and is never null
					// here. Example: earlier maximum 36.4, rise 36.5 to 36.7 with threshold 0.2,
					// offset 0.1 gives 36.5.
					return maxTempForCover + offset;
				}
			}

			// search for maximum temperature in the current spread
			if (maxTempForCover == null) {
				maxTempForCover = temp;
			} else if (temp > maxTempForCover) {
				maxTempForCover = temp;
			}
		}
		// Reached when no rise qualifies or there are fewer than ten days.
		return null;
	}
	
	public Integer getLastDay() {
		return lastDay;
	}

	public Integer getFirstDay() {
		return firstDay;
	}
}
