/*
 * Callback that receives the SimpleDate of the newly chosen day.
 */
package com.dorsanex.view;

import com.dorsanex.model2.SimpleDate;

public interface DateChangeListener {
    void onDayChanged(SimpleDate day);
}
