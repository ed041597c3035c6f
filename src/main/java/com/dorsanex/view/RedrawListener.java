package com.dorsanex.view;

/**
 * Implemented by whatever must react when a redraw is requested.
 */
public interface RedrawListener {

    void onEditPeriodClick();

}
