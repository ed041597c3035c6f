/*
 * Holds a float value with a LengthUnit and formats it for display through a UnitFormatter. For
 * INCH the stored value is divided by 30.48 on read and multiplied by 30.48 on write. getValue
 * returns the raw stored number, while getValueInUnit and setValue work in the unit's own scale.
 */
package com.dorsanex.model2;

import java.io.Serializable;
import java.text.DecimalFormat;

public class Measurement implements Serializable {
    private Measurement(float value, LengthUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    public static Measurement of(float value, LengthUnit unit) {
        return new Measurement(value, unit);
    }

    public float getValue() {
        return value;
    }

    public LengthUnit getUnit() {
        return unit;
    }

    private String formatValue() {
        return FORMAT.format(getValueInUnit());
    }

    /**
     * For INCH the scaled value goes to FeetInches, and only the feet part is printed when the
     * inches come out as 0. Other units print the rounded value, a space and the label.
     */
    public String format(UnitFormatter formatter) {
        if (unit == LengthUnit.INCH) {
            float feet = getValueInUnit();
            FeetInches feetInches = new FeetInches(feet);
            if (feetInches.getInches() == 0) {
                return feetInches.getFeet() + " " + formatter.getUnitLabel(LengthUnit.FEET);
            } else {
                return feetInches.getFeet() + formatter.getUnitLabel(LengthUnit.FEET) + " " + feetInches.getInches() + formatter.getUnitLabel(LengthUnit.INCH);
            }
        } else {
            return formatValue() + " " + formatter.getUnitLabel(unit);
        }
    }

    public float getValueInUnit() {
        if (unit == LengthUnit.INCH) {
            // Example: a stored 182.88 reads back here as 6, and setValue(6) stores 182.88.
            return value / 30.48f;
        } else {
            return value;
        }
    }

    /**
     * For INCH the input is multiplied by 30.48 before it is stored, the inverse of the division
     * in getValueInUnit().
     */
    public void setValue(float value) {
        if (unit == LengthUnit.INCH) {
            this.value = value * 30.48f;
        } else {
            this.value = value;
        }
    }

    private LengthUnit unit;
    private float value;

    /**
     * "##0" prints no fraction digits, so 172.6 shows as "173".
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("##0");

    /**
     * The raw stored value is kept unchanged, so the number the new unit reports can differ:
     * 182.88 as CENTIMETER gives 6 from getValueInUnit under INCH.
     */
    public Measurement withUnit(LengthUnit otherUnit) {
        return of(getValue(), otherUnit);
    }
}
