/*
 * Serializable pair of int start and end values with plain getters and setters; nothing here
 * checks that start is below end.
 */
package com.dorsanex.view;

import java.io.Serializable;

public class ValueRange implements Serializable {

    private int startValue;

    private int endValue;

    public int getEndValue() {
        return endValue;
    }

    public int getStartValue() {
        return startValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }

    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }
}
