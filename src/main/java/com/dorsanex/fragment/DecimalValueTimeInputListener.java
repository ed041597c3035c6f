/*
 * Callback that receives the chosen value range, or null on removal, together with a tag.
 */
package com.dorsanex.fragment;

import com.dorsanex.view.ValueRange;

public interface DecimalValueTimeInputListener {
    public void onDecimalValueTimeSet(ValueRange value, String tag);
}
