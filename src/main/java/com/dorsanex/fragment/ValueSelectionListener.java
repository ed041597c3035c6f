/*
 * Callback that reports a chosen whole-number value together with a tag.
 */
package com.dorsanex.fragment;

public interface ValueSelectionListener {

    public void onValueSelected(int value, String tag);

}
