package com.dorsanex.fragment;

/**
 * Receives two string values in one call, in order.
 */
public interface StringPairCallback {
	void onStringPair(String value1, String value2);
}
