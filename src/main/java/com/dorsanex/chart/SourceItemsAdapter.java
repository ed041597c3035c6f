/*
 * Exposes a RangeAverages source to the chart as a set of date ranges and an average value per
 * range, passing both calls through unchanged.
 */
package com.dorsanex.chart;

import com.dorsanex.model2.DateRange;
import com.dorsanex.model2.RangeAverages;

import java.util.Set;

public class SourceItemsAdapter {
    private RangeAverages averages;

    public SourceItemsAdapter(RangeAverages averages) {
        this.averages = averages;
    }

    public Set<DateRange> getItems() {
        return averages.getRanges();
    }

    public Float valueAt(DateRange range) {
        return averages.getAverage(range);
    }
}
