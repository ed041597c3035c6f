/*
 * Builds a month calendar as child views. refresh lays out 42 dates starting on the week-start day
 * on or before the 1st, removes the old children, updates the title texts, and adds a header row
 * and six weighted rows of CalendarDayView2 cells, then notifies the refresh listener. Rows and
 * cells send touches through one GestureDetector: a horizontal fling moves to the next or previous
 * month, and any other fling redraws the current month. Cell clicks pass the tagged date to
 * dayClickListener.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanex.R;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppUtil;

public class MonthView extends CalendarMonthView {
    private TextView titleView;
    private TextView subtitleView;
    private View.OnTouchListener touchListener;
    private GestureDetector gestureDetector;
    private boolean tabletMode = false;
    private MonthRefreshListener refreshListener;

    public MonthView(Context context, TextView titleView, TextView subtitleView) {
        super(context);
        this.initViews(context, titleView, subtitleView);
    }

    private void notifyMonthRefresh() {
        if (refreshListener != null)
            refreshListener.onMonthRefresh();
    }

    private void initViews(Context context, TextView titleView, TextView subtitleView) {
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.gestureDetector = new GestureDetector(context, new GestureListener());
        this.touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A false result lets the view handle the touch itself, so cell clicks still fire;
                // returning true consumes the event. Exceptions thrown during gesture handling are
                // printed and the event is still consumed.
                try {
                    return gestureDetector.onTouchEvent(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

        };
    }

    @Override
    public void refresh() {
        Log.d("refreshView", "start. year: " + year + ", month: " + month);
        long start = System.currentTimeMillis();
        // Six rows of seven always fit a month: at most 6 leading days plus 31 days make 37, which
        // is under 42.
        SimpleDate[][] dates = new SimpleDate[6][7];
        // step back to the first day of the week
        SimpleDate temp = SimpleDate.of(year, month, 1);
        // Ends only when getWeekStart() returns a value that getDayOfWeek() can produce.
        while (temp.getDayOfWeek() != getCalendarModel().getWeekStart()) {
            // Example: with Monday as the week start and the 1st on a Thursday, this steps back
            // three days to the Monday of the previous month.
            temp = temp.plusDays(-1);
        }
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                dates[row][col] = temp;
                temp = temp.plusDays(1);
            }
        }

        // Clearing first keeps repeated refreshes from stacking grids on top of each other.
        removeAllViews();

        // With a subtitle, the title shows the month name and the subtitle shows the year, so
        // titleView must then be set too. Without a subtitle, both go into the title if there is
        // one.
        if (subtitleView == null) {
            if (titleView != null) {
                titleView.setText(getContext().getString(AppUtil.getMonthNameResId(month)) + " " + year);
            }
        } else {
            titleView.setText(getContext().getString(AppUtil.getMonthNameResId(month)));
            subtitleView.setText(String.valueOf(year));
        }

        SimpleDate today = SimpleDate.now();
        int localMonth = month;

        // All six rows share this one params object; weight 1 splits the height evenly, and its
        // margins are set below before any row is added.
        LinearLayout.LayoutParams rowWrapLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rowWrapLp.weight = 1;
        LinearLayout.LayoutParams lpv5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout lyt_title = new LinearLayout(getContext());
        addView(lyt_title);
        lyt_title.setLayoutParams(lpv5);
        TextView tv = new TextView(getContext());
        AppUtil.setViewTextSizeDp(tv, 13);
        tv.setTypeface(null, Typeface.BOLD);
        lyt_title.setBackgroundColor(getResources().getColor(R.color.white));
        if (Build.VERSION.SDK_INT >= 21)
            lyt_title.setElevation(4 * getResources().getDisplayMetrics().density);

        lyt_title.addView(tv);

        tv.setText(getContext().getString(AppUtil.getMonthNameResId(localMonth)) + " " + year);

        float density = getContext().getResources().getDisplayMetrics().density;
        tv.setPadding((int) (8 * density), 0, 0, (int) (4 * density));

        // The local listener has the same name as the field, so the field is reached through
        // MonthView.this. Only views whose tag is a SimpleDate forward a click.
        View.OnClickListener dayClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag != null && (tag instanceof SimpleDate)) {
                    SimpleDate date = (SimpleDate) tag;
                    if (MonthView.this.dayClickListener != null)
                        MonthView.this.dayClickListener.onDayClick(date);
                }
            }
        };

        Log.d("refreshView", "day loop");
        long start2 = System.currentTimeMillis();
        PreferenceStore ps = new PreferenceStore(this.getContext());
        int w = ps.getCalendarBorderWidth();
        // Rounded corners replace the stored border width with 1.2 dp times the screen scale.
        // Example: density 2 and scale 1 give round(2.4) = 2 px on each side of every row.
        if (ps.isCalendarRoundedCorners())
            w = Math.round(((1.2f * density) * AppUtil.getScreenScale(getContext())));
        Log.d("margin", "w: " + w);
        rowWrapLp.setMargins(w, 0, w, 0);

        for (int row = 0; row < dates.length; row++) {
            LinearLayout currentLayout = new LinearLayout(getContext());
            addView(currentLayout);
            currentLayout.setOrientation(LinearLayout.HORIZONTAL);
            currentLayout.setLayoutParams(rowWrapLp);
            currentLayout.setOnTouchListener(touchListener);
            for (int col = 0; col < dates[row].length; col++) {
                SimpleDate date = dates[row][col];
                // A cell is marked selected only in tablet mode; it is also told whether it is
                // today and whether it belongs to the displayed month.
                CalendarDayView2 dayLayout = new CalendarDayView2(this.getContext(), date, date.equals(selectedDay) && tabletMode, date.equals(today), date.getMonth() == localMonth);
                currentLayout.addView(dayLayout);
                dayLayout.setOnTouchListener(touchListener);
                dayLayout.setOnClickListener(dayClickListener);
            }
        }
        Log.d("refreshView", "end. day loop. generatedin: " + (System.currentTimeMillis() - start2));
        Log.d("refreshView", "end. year: " + year + ", month: " + month + ", generatedin: " + (System.currentTimeMillis() - start));

        notifyMonthRefresh();
     }

    /**
     * Returns the first day of the displayed month.
     */
    public SimpleDate getCurrentYear() {
        return SimpleDate.of(year, month, 1);
    }

    public void setMonthRefreshListener(MonthRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * The change shows only at the next refresh.
     */
    public void setTabletMode(boolean tabletMode) {
        this.tabletMode = tabletMode;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling counts as a swipe when it covers more than 80 px horizontally at over 20
            // px/s. Moving left, for example from x = 300 to x = 150, goes to the next month, and
            // moving right goes to the previous one.
            if (e1.getX() - e2.getX() > 80 && Math.abs(velocityX) > 20) {
                nextMonth();
            } else if (e2.getX() - e1.getX() > 80 && Math.abs(velocityX) > 20) {
                previousMonth();
            } else
                refresh();
            return true;

        }

    }
}
