/*
 * Pairs a RangeAverages source with a drawing color for the chart. Its ranges, maximum and
 * per-range averages are read by passing each call straight to that source.
 */
package com.dorsanex.chart;

import android.graphics.Color;

import com.dorsanex.model2.DateRange;
import com.dorsanex.model2.RangeAverages;

import java.util.Set;

public class ColoredDataSet {
    private RangeAverages averages;
    /**
     * Red until setColor is called.
     */
    private int color = Color.RED;

    public ColoredDataSet(RangeAverages averages) {
        this.averages = averages;
    }

    public int getColor() {
        return color;
    }

    public Set<DateRange> getItems() {
        return averages.getRanges();
    }

    public Float getMaximum() {
        return averages.getMax();
    }

    public Float valueAt(DateRange range) {
        return averages.getAverage(range);
    }

    public void setColor(int color) {
        this.color = color;
    }
}
