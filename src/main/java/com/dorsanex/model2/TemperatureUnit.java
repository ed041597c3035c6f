/*
 * Two temperature units, each returning a fixed fever threshold, normal value, minimum-normal
 * value and display symbol. The values are set separately for each unit, not converted from one
 * another.
 */
package com.dorsanex.model2;

public enum TemperatureUnit {
    CELSIUS,
    FAHRENHEIT;

    public static TemperatureUnit getDefault() {
        return CELSIUS;
    }

    public float getFeverThreshold() {
        // The final branch in each method is reached by no current constant; a new unit would get
        // 0 or an empty symbol without its own branch.
        if (this == CELSIUS) {
            return 38f;
        } else if (this == FAHRENHEIT) {
            return 98f;
        } else {
            return 0f;
        }
    }

    public float getNormal() {
        if (this == CELSIUS) {
            return 36.6f;
        } else if (this == FAHRENHEIT) {
            return 97.6f;
        } else {
            return 0f;
        }
    }

    public float getMinNormal() {
        if (this == CELSIUS) {
            return 36.0f;
        } else if (this == FAHRENHEIT) {
            return 96.0f;
        } else {
            return 0f;
        }
    }

    public String getSymbol() {
        if (this == CELSIUS) {
            return "°C";
        } else if (this == FAHRENHEIT) {
            return "°F";
        } else {
            return "";
        }
    }
}
