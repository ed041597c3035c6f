package com.dorsanex.model2;

/**
 * Only two outcomes; there is no value for an unknown result.
 */
public enum PregnancyTestResult {
	POSITIVE, NEGATIVE
}
