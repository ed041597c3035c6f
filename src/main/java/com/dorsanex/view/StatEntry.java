/*
 * Serializable bean holding a title, a subtitle and three ints. The min, max, value and
 * description accessors read and write the same fields as the stat-named ones, so the two sets of
 * names are views of one state. For example, setMaxValue(5) makes getCount() return 5.
 */
package com.dorsanex.view;

import java.io.Serializable;

public class StatEntry implements Serializable {

    private String title;

    private String subtitle;

    private int total;

    private int count;

    private int sortOrder;

    public String getSubtitle() {
        return subtitle;
    }

    public int getCount() {
        return count;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /*
     * Picker input names for the same fields, as read by DecimalValueInputActivity: the minimum
     * is sortOrder, the maximum count, the value total and the description subtitle.
     */
    public int getMinValue() {
        return sortOrder;
    }

    /**
     * Overwrites sortOrder, so an entry used both for stats and as picker input cannot keep
     * separate values for the two.
     */
    public void setMinValue(int minValue) {
        this.sortOrder = minValue;
    }

    public int getMaxValue() {
        return count;
    }

    public void setMaxValue(int maxValue) {
        this.count = maxValue;
    }

    public int getValue() {
        return total;
    }

    /**
     * setValue(7) makes getTotal() return 7 as well.
     */
    public void setValue(int value) {
        this.total = value;
    }

    public String getDescription() {
        return subtitle;
    }

    public void setDescription(String description) {
        this.subtitle = description;
    }
}
