/*
 * Receives the chosen date together with the key the requesting screen passed.
 */
package com.dorsanex.fragment;

import com.dorsanex.model2.SimpleDate;

public interface CalendarDateInputListener {
    void onDateSelected(SimpleDate date, String key);
}
