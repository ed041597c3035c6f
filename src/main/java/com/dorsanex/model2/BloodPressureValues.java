/*
 * Holds three integers that the constructor sets once and the getters read back, and format joins
 * them with slashes into display text.
 */
package com.dorsanex.model2;

public class BloodPressureValues {
    private int first;
    private int second;
    /**
     * format treats zero here as absent, so a stored zero never appears in the formatted text.
     */
    private int third;

    public BloodPressureValues(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }

    public int getFirst() {
        return first;
    }

    /**
     * A zero third part is left out: (3, 7, 9) formats as "3/7/9" and (3, 7, 0) as "3/7".
     */
    public String format() {
        if (this.third != 0) {
            return this.first + "/" + this.second + "/" + this.third;
        } else {
            return this.first + "/" + this.second;
        }
    }
}
