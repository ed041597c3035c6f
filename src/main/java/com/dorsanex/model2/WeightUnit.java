/*
 * Three weight units with KILOGRAM as the default, each giving fixed lower and upper bounds: 50–65
 * kg, 130–150 lb and 7–10 stone. The bounds are set separately for each unit, not converted from
 * one another.
 */
package com.dorsanex.model2;

public enum WeightUnit {
    KILOGRAM,
    POUND,
    STONE;

    public static WeightUnit getDefault() {
        return KILOGRAM;
    }

    public float getUpperBound() {
        if (this == KILOGRAM) {
            return 65.0f;
        } else if (this == POUND) {
            return 150.0f;
        } else if (this == STONE) {
            return 10.0f;
        } else {
            return 0;
        }
    }

    public float getLowerBound() {
        if (this == KILOGRAM) {
            return 50.0f;
        } else if (this == POUND) {
            return 130.0f;
        } else if (this == STONE) {
            return 7.0f;
        } else {
            return 0;
        }
    }

}
