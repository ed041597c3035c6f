package com.dorsanex.fragment;

/**
 * Receives a message text together with the tag of the input that wrote it.
 */
public interface StringPairCallback {
	void onStringPair(String text, String tag);
}
