package com.dorsanex.model2;

/**
 * One day of the fertility chart with its value in percent.
 */
public class FertilityEntry {
    private SimpleDate date;
    private double value;

    public FertilityEntry(SimpleDate date, double value) {
        this.date = date;
        this.value = value;
    }

    public SimpleDate getDate() {
        return date;
    }

    public double getValue() {
        return value;
    }
}
