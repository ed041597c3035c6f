package com.dorsanex.type;

import com.dorsanex.model2.PartialDate;

/**
 * A blood pressure reading: the three numbers of a PartialDate, named.
 */
public class BloodPressure extends PartialDate {

    public BloodPressure(int systolic, int diastolic, int pulse) {
        super(systolic, diastolic, pulse);
    }

    public int getSystolic() {
        return getFirst();
    }

    public int getDiastolic() {
        return getSecond();
    }

    public int getPulse() {
        return getThird();
    }
}
