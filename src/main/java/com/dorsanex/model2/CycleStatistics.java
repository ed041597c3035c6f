/*
 * Queries over stored period date ranges and the cycles derived from them.
 */
package com.dorsanex.model2;

import java.util.List;

public interface CycleStatistics {
	public List<DateRange> getPeriodsAfter(SimpleDate date);
	public List<DateRange> getAllPeriods();
	public List<DateRange> getRanges();
}
