package com.dorsanex.view;

/**
 * Receives the period button's text, maximum width and top margin, on every HomeView draw.
 */
public interface DateSelectListener {

	void onPeriodButtonUpdate(String text, int maxWidth, int topMargin);

}
