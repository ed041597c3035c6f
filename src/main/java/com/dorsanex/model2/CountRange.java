package com.dorsanex.model2;

/**
 * Shortest and longest value of a group, such as the cycle lengths of the last months.
 */
public class CountRange {
    private int min;
    private int max;

    public CountRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
