/*
 * Abstract vertical LinearLayout that keeps a displayed month and year plus a selected day, and
 * leaves drawing to the subclass's refresh(). Each navigation method changes that state and posts
 * refresh() through a Handler, showing the optional progress bar until the posted work has run.
 * The constructor, the public methods and the posted runnables all read and write the same three
 * fields. The subclass's refresh() reads those fields to decide what to draw.
 */
package com.dorsanex.view;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dorsanex.MainApplication;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;

public abstract class CalendarMonthView extends LinearLayout {

    /**
     * Set through setCalendarDayOnClickListener; may stay null. Month shifts report the newly
     * selected first day through its onDayLongClick.
     */
    protected DayListener dayClickListener;

    private ProgressBar progressBar;

    protected SimpleDate selectedDay;

    /**
     * Handled as 0 to 11 by shiftMonth, which wraps past either end.
     */
    protected int month;

    protected int year;

    public CalendarMonthView(Context context) {
        super(context);
        // A new view starts on today's month with today selected.
        selectedDay = SimpleDate.now();
        year = selectedDay.getYear();
        month = selectedDay.getMonth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(params);
    }

    private void shiftMonth(final boolean forward) {
        // A Handler built here binds to the calling thread's looper, so the refresh runs in a
        // later message on that thread, after the current call returns.
        final Handler handler = new Handler();
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
        }
        handler.post(new Runnable() {

            public void run() {
                int m = month;
                int y = year;
                // Example: forward from month 11 of year y gives month 0 of y+1, and backward from
                // month 0 gives month 11 of y-1.
                if (forward) {
                    m++;
                    if (m > 11) {
                        m = 0;
                        y++;
                    }
                } else {
                    m--;
                    if (m < 0) {
                        m = 11;
                        y--;
                    }
                }
                month = m;
                year = y;
                // After any shift the selection moves to the first day of the new month, and the
                // listener hears about it before the redraw.
                selectedDay = SimpleDate.of(y, m, 1);
                if (dayClickListener != null) {
                    dayClickListener.onDayLongClick(selectedDay);
                }
                refresh();
                if (progressBar != null) {
                    progressBar.setVisibility(INVISIBLE);
                }
            }
        });
    }

    /**
     * State changes at once and only the redraw is deferred, so getters called right after this
     * see the new month and year.
     */
    public void setSelectedDay(SimpleDate day) {
        this.selectedDay = day;
        this.year = day.getYear();
        this.month = day.getMonth();
        final Handler handler = new Handler();
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
        }
        handler.post(new Runnable() {

            public void run() {
                refresh();
                if (progressBar != null) {
                    progressBar.setVisibility(INVISIBLE);
                }
            }
        });
    }

    public abstract void refresh();

    public void nextMonth() {
        shiftMonth(true);
    }

    public void previousMonth() {
        shiftMonth(false);
    }

    public void showDay(SimpleDate day) {
        // Unlike setSelectedDay, month and year stay as they are, so the selected day can lie
        // outside the displayed month.
        this.selectedDay = day;
        final Handler handler = new Handler();
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
        }
        handler.post(new Runnable() {

            public void run() {
                refresh();
                if (progressBar != null) {
                    progressBar.setVisibility(INVISIBLE);
                }
            }
        });
    }

    public void resetToToday() {
        final Handler handler = new Handler();
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
        }
        handler.post(new Runnable() {

            public void run() {
                // Today is read when the posted runnable runs, not when resetToToday is called.
                selectedDay = SimpleDate.now();
                year = selectedDay.getYear();
                month = selectedDay.getMonth();
                refresh();
                if (progressBar != null) {
                    progressBar.setVisibility(INVISIBLE);
                }
            }
        });
    }

    public CalendarModel getCalendarModel() {
        return ((MainApplication) getContext().getApplicationContext()).getDataStore();
    }

    public void setCalendarDayOnClickListener(DayListener listener) {
        this.dayClickListener = listener;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
