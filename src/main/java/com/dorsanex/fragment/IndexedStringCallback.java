package com.dorsanex.fragment;

/**
 * Receives a time in minutes of the day together with the tag of the input that chose it.
 */
public interface IndexedStringCallback {
	void onIndexedString(int time, String tag);
}
