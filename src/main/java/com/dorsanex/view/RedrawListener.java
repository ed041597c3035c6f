package com.dorsanex.view;

/**
 * Told when the home screen's period button is tapped.
 */
public interface RedrawListener {

    void onEditPeriodClick();

}
