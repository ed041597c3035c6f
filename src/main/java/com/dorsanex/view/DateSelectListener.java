package com.dorsanex.view;

/**
 * Receives a chosen year and month, with a prefix string from the caller.
 */
public interface DateSelectListener {

	void onPeriodButtonUpdate(String prefix, int year, int month);

}
