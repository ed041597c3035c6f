/*
 * Stores a weight as kilograms together with a display unit. getValue converts the kilograms into
 * that unit, and formatWith renders the result. of takes kilograms, while fromUnit takes a value
 * already in the unit.
 */
package com.dorsanex.model2;

import java.text.DecimalFormat;

public class Weight {
    /**
     * One decimal place with at least one integer digit: 4.5359 formats as "4.5" and 0.04 as
     * "0.0".
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("##0.0");
    private float kilograms;
    private WeightUnit unit;

    private Weight(float kilograms, WeightUnit unit) {
        this.kilograms = kilograms;
        this.unit = unit;
    }

    private Weight(WeightUnit unit) {
        this(0, unit);
    }

    private String formatValue() {
        return FORMAT.format(getValue());
    }

    /**
     * The value is stored as kilograms without conversion: of(10, POUND) keeps 10 kg, and getValue
     * returns about 22.05.
     */
    public static Weight of(float value, WeightUnit unit) {
        return new Weight(value, unit);
    }

    /**
     * Converts into kilograms first: fromUnit(10, POUND) stores about 4.536 kg, and getValue
     * returns 10.
     */
    public static Weight fromUnit(float value, WeightUnit unit) {
        Weight newWeight = new Weight(unit);
        newWeight.storeInUnit(value);
        return newWeight;
    }

    private void storeInUnit(float value) {
        if (unit == WeightUnit.POUND)
            kilograms = value * 0.45359236f;
        else if (unit == WeightUnit.STONE)
            kilograms = value * 6.35029f;
        else
            kilograms = value;
    }

    public float getKilograms() {
        return kilograms;
    }

    public String formatWith(UnitLabeler labeler) {
        // With zero pounds from StonesAndPounds, the text is stones, a space and the stone label.
        // Otherwise it is stones, the stone label, pounds and the pound label with no spaces.
        if (unit == WeightUnit.STONE) {
            float stones = getValue();
            StonesAndPounds stonesAndPounds = new StonesAndPounds(stones);
            if (stonesAndPounds.getPounds() == 0) {
                // do not show days
                return stonesAndPounds.getStones() + " " + labeler.label(unit);
            } else {
                return stonesAndPounds.getStones() + labeler.label(unit) + stonesAndPounds.getPounds() + labeler.label(WeightUnit.POUND);
            }
        } else
            return formatValue() + " " + labeler.label(unit);
    }

    public WeightUnit getUnit() {
        return unit;
    }

    public float getValue() {
        if (unit == WeightUnit.POUND)
            return kilograms / 0.45359236f;
        else if (unit == WeightUnit.STONE)
            return kilograms / 6.35029f;
        else
            return kilograms;
    }

    /**
     * Keeps the same mass under a new display unit, since the kilograms pass through of unchanged.
     */
    public Weight convertTo(WeightUnit targetUnit) {
        return Weight.of(getKilograms(), targetUnit);
    }

    public String format(UnitLabeler labeler) {
        return formatWith(labeler);
    }
}
