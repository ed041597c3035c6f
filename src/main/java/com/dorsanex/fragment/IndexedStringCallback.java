package com.dorsanex.fragment;

/**
 * Receives an int number together with a string value.
 */
public interface IndexedStringCallback {
	void onIndexedString(int number, String value);
}
