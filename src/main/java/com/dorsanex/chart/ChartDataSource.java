/*
 * Supplies the series for a date window and formats axis values.
 */
package com.dorsanex.chart;

import com.dorsanex.model2.SimpleDate;

public interface ChartDataSource {

	public ChartSeries buildSeries(SimpleDate startDate, SimpleDate endDate);

	public String formatValue(float value);

}
