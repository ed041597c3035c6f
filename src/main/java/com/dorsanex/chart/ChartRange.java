/*
 * Holds the visible window as a start date plus a width in days; by default the start is 35 days
 * back, so today sits 5 days from the end.
 */
package com.dorsanex.chart;

import com.dorsanex.model2.SimpleDate;

public class ChartRange {
	private int scale = 40;
	private SimpleDate startDate;

	public ChartRange() {
		startDate = SimpleDate.now().plusDays(-1 * getScale() + 5);
	}

	public int getScale() {
		return scale;
	}

	public SimpleDate getStartDate() {
		return startDate;
	}

	public void setScale(int v) {
		scale = v;
	}

	public void setStartDate(SimpleDate v) {
		startDate = v;
	}
}
