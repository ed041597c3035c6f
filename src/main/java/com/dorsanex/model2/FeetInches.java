/*
 * Holds a length as whole feet plus remaining inches, built from decimal feet or from both parts.
 */
package com.dorsanex.model2;

public class FeetInches {
	private int feet;
	private int inches;

	public FeetInches(float lengthInFeet) {
		// Rounds to the nearest whole inch first: 5.7 feet is 68.4 inches, so 68, giving 5 feet 8
		// inches.
		int v = Math.round(lengthInFeet * 12);
		feet = v / 12;
		inches = v - 12 * feet;
	}

	public int getFeet() {
		return feet;
	}

	public float getTotalFeet() {
		return (float) feet + (float) inches / 12;
	}

	public int getInches() {
		return inches;
	}

	public FeetInches(int feet, int inches) {
		super();
		this.feet = feet;
		this.inches = inches;
	}

}
