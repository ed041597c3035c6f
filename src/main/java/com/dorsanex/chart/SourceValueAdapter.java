/*
 * Looks up a per-date value from a DailyAverages source; valueAt is package-private, so only
 * chart-package code can call it.
 */
package com.dorsanex.chart;

import com.dorsanex.model2.DailyAverages;
import com.dorsanex.model2.SimpleDate;

public class SourceValueAdapter {
    private DailyAverages averages;

    public SourceValueAdapter(DailyAverages averages) {
        this.averages = averages;
    }

    Float valueAt(SimpleDate date) {
        return averages.getValueOn(date);
    }

}
