/*
 * Holds a set of dates plus a color, so chart code can ask whether a date is in the set and which
 * color to mark it with.
 */
package com.dorsanex.chart;

import android.graphics.Color;

import com.dorsanex.model2.SimpleDate;

import java.util.Set;

public class HighlightSet {
    private Set<SimpleDate> dates;
    private int color = Color.RED;

    public HighlightSet(Set<SimpleDate> dates) {
        this.dates = dates;
    }

    public boolean contains(SimpleDate date) {
        return dates.contains(date);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
