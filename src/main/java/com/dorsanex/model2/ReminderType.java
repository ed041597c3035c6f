package com.dorsanex.model2;

/**
 * How long before a note's time its reminder comes. getIndex is the position in values().
 */
public enum ReminderType {
    AT_TIME_OF_EVENT(0),
    BEFORE_5_MINUTES(5 * 60),
    BEFORE_15_MINUTES(15 * 60),
    BEFORE_30_MINUTES(30 * 60),
    BEFORE_1_HOUR(60 * 60),
    BEFORE_2_HOURS(2 * 60 * 60),
    BEFORE_1_DAY(24 * 60 * 60),
    BEFORE_2_DAYS(2 * 24 * 60 * 60);

    private final int secondsBefore;

    ReminderType(int secondsBefore) {
        this.secondsBefore = secondsBefore;
    }

    public int getIndex() {
        return ordinal();
    }

    public int getSecondsBefore() {
        return secondsBefore;
    }
}
