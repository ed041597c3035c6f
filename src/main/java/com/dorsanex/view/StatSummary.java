package com.dorsanex.view;

import java.io.Serializable;

/**
 * Plain serializable holder. The percent is stored as given and is not derived from count and
 * total here.
 */
public class StatSummary implements Serializable {

    private String title;

    private int total;

    private int count;

    private int sortOrder;

    private int percent;

    /**
     * This class has no setter for subtitle, so it stays null unless the field is filled through
     * deserialization.
     */
    private String subtitle;

    public String getSubtitle() {
        return subtitle;
    }

    public int getCount() {
        return count;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getPercent() {
        return percent;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /*
     * Input names for the same fields, as read by DecimalValueTimeInputActivity: the minimum is
     * sortOrder, the maximum count, the value total, the time percent (minutes of the day) and the
     * description subtitle.
     */
    public int getMinValue() {
        return sortOrder;
    }

    public int getMaxValue() {
        return count;
    }

    public int getValue() {
        return total;
    }

    public int getTime() {
        return percent;
    }

    public String getDescription() {
        return subtitle;
    }
}
