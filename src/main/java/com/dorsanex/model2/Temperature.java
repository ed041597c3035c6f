/*
 * Keeps a temperature in kelvin together with a display unit. Values are converted to kelvin on
 * input through fromUnit and back on output through getValue, so switching units never alters the
 * stored kelvin.
 */
package com.dorsanex.model2;

import java.text.DecimalFormat;

public class Temperature {
	
	/**
	 * Gives one or two decimals: 37 becomes "37.0" and 36.55 stays "36.55".
	 */
	private static final DecimalFormat FORMAT = new DecimalFormat("##0.0#");

    private float kelvin;
	private TemperatureUnit unit;
	
	private Temperature(float kelvin, TemperatureUnit u) {
		this.unit = u;
		this.kelvin = kelvin;
	}
	
	private Temperature(TemperatureUnit u) {
		this.unit = u;		
		// Starts from the unit's normal value, which fromUnit then overwrites with the given
		// reading.
		this.convertToKelvin(u.getNormal());
	}
	
	/**
	 * Keeps the kelvin value, so only the scale getValue reports changes.
	 */
	public Temperature convertTo(TemperatureUnit tu) {
		return new Temperature(kelvin, tu);
	}
	
	/**
	 * The input is read in unit u, while ofKelvin takes the number as kelvin already.
	 */
	public static Temperature fromUnit(float total, TemperatureUnit u) {
		Temperature result = new Temperature(u);
		result.convertToKelvin(total);
		return result;
	}

	public static Temperature ofKelvin(float total, TemperatureUnit u) {
		return new Temperature(total, u);
	}	
	
	/**
	 * Units other than Celsius and Fahrenheit leave kelvin as it was. For Fahrenheit, 98.6 becomes
	 * (98.6 + 459.67) * 0.5555556, about 310.15.
	 */
	private void convertToKelvin(float val) {
		if (unit == TemperatureUnit.CELSIUS) {
			kelvin = val + 273.15f;
		} else if (unit == TemperatureUnit.FAHRENHEIT) {
			kelvin = (val + 459.67f) * 0.5555556f;
		}
	}
	
	public float getValue() {
		if (unit == TemperatureUnit.CELSIUS) {
			return kelvin - 273.15f;
		} else if (unit == TemperatureUnit.FAHRENHEIT) {
			// This inverts the input formula: 310.15 * 1.8 - 459.67 gives about 98.6.
			return kelvin * 1.8f - 459.67f;
		}
		// Any other unit reports 0.
		return 0f;
	}
	
	
	public String toFormattedString() {
		return FORMAT.format(getValue());
	}

	public String toDisplayString(boolean punits) {
		String result = toFormattedString(); 
		if (punits) {
			// Only the degree sign is added, with no unit letter.
			result = result + "\u00b0";			
		}
		return result;
	}

	public float getKelvin() {
		return kelvin;
	}

	public TemperatureUnit getUnit() {
		return unit;
	}
	
	

	public String format(boolean punits) {
		return toDisplayString(punits);
	}
}
