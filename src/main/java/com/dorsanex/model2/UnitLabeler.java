/*
 * Turns a weight unit into its display label.
 */
package com.dorsanex.model2;

public interface UnitLabeler {
	String label(WeightUnit unit);
}
