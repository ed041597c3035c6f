package com.dorsanex.model2;

public class WeeksAndDays {
    private int days;
    private int weeks;

    /**
     * Scales by 14 and keeps the remainder 0 to 13: 2.5f gives 35, so weeks 2 and days 7. Negative
     * input truncates toward zero, so -0.5f gives 0 and -7.
     */
    public WeeksAndDays(float weeks) {
        int totalDays = Math.round(weeks * 14);

        this.weeks = totalDays / 14;
        this.days = totalDays - this.weeks * 14;
    }

    public int getDays() {
        return days;
    }

    public int getWeeks() {
        return weeks;
    }

    public float getTotalWeeks() {
        return weeks + days / 14f;
    }

    /**
     * Stores both values as given, without bringing days into the 0 to 13 range.
     */
    public WeeksAndDays(int weeks, int days) {
        this.weeks = weeks;
        this.days = days;
    }
}
