/*
 * Length units, each with a scale factor; CENTIMETER is the default unit.
 */
package com.dorsanex.model2;

public enum LengthUnit {
    CENTIMETER, INCH, FEET;

    /**
     * CENTIMETER and INCH both return 150, while FEET falls to the else branch and returns 0.
     */
    public float getScale() {
        if (this == CENTIMETER) {
            return 150f;
        } else if (this == INCH) {
            return 150f;
        } else {
            return 0f;
        }
    }

    public static LengthUnit getDefault() {
        return CENTIMETER;
    }
}

//    1 inch = 2.54 cm
//  1 ft = 12 inches
