/*
 * Supplies the display label for a unit; Measurement.format places it after the number.
 */
package com.dorsanex.model2;

public interface UnitFormatter {
    String getUnitLabel(LengthUnit unit);
}
