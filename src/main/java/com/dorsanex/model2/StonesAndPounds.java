package com.dorsanex.model2;

public class StonesAndPounds {
    private int pounds;
    private int stones;

    /**
     * Scales by 14 and keeps the remainder 0 to 13: 2.5f gives 35, so stones 2 and pounds 7.
     * Negative input truncates toward zero, so -0.5f gives 0 and -7.
     */
    public StonesAndPounds(float stones) {
        int totalPounds = Math.round(stones * 14);

        this.stones = totalPounds / 14;
        this.pounds = totalPounds - this.stones * 14;
    }

    public int getPounds() {
        return pounds;
    }

    public int getStones() {
        return stones;
    }

    public float getTotalStones() {
        return stones + pounds / 14f;
    }

    /**
     * Stores both values as given, without bringing pounds into the 0 to 13 range.
     */
    public StonesAndPounds(int stones, int pounds) {
        this.stones = stones;
        this.pounds = pounds;
    }
}
