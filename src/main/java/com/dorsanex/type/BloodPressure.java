package com.dorsanex.type;

import com.dorsanex.model2.BloodPressureValues;

/**
 * A blood pressure reading: the three numbers of a BloodPressureValues, named.
 */
public class BloodPressure extends BloodPressureValues {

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
