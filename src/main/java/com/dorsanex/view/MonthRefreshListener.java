/*
 * Callback that MonthView.refresh() calls after it rebuilds its day grid.
 */
package com.dorsanex.view;

public interface MonthRefreshListener {

    void onMonthRefresh();

}
