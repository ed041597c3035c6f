/*
 * Shows a block of three consecutive months, each as a name label above a MultiMonthView, with a
 * year heading when the block starts at month index 0. The layout is inflated from multi_year_view
 * at construction and its child views are looked up once. showYear then points the three month
 * views at firstMonth and the two months after it, and wires up their clicks. A click reports that
 * month's first day to the listener given to setCalendarMonthOnClickListener; the listener is read
 * at click time, so it can be set before or after showYear.
 */
package com.dorsanex.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanex.R;
import com.dorsanex.MainApplication;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.util.AppUtil;

public class MultiYearView extends LinearLayout {
    private TypedValue selectableBackground;
    protected DateChangeListener monthClickListener;
    private TextView yearText;
    private TextView monthName1;
    private TextView monthName2;
    private TextView monthName3;
    private MultiMonthView month1;
    private MultiMonthView month2;
    private MultiMonthView month3;

    public MultiYearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates directly into this view, so every id looked up below must exist in multi_year_view
     * or the matching field stays null. The timings are only logged.
     */
    private void initViews() {

        Log.d("init", "start");
        long start = System.currentTimeMillis();
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflate the layout of this view
        mInflater.inflate(R.layout.multi_year_view, this);

        yearText = (TextView) this.findViewById(R.id.year_text_view);
        monthName1 = (TextView) this.findViewById(R.id.row_month_name_1);
        monthName2 = (TextView) this.findViewById(R.id.row_month_name_2);
        monthName3 = (TextView) this.findViewById(R.id.row_month_name_3);
        month1 = (MultiMonthView) this.findViewById(R.id.month_days_1);
        month2 = (MultiMonthView) this.findViewById(R.id.month_days_2);
        month3 = (MultiMonthView) this.findViewById(R.id.month_days_3);
        Log.d("init", "end");
        long end2 = System.currentTimeMillis();
        long diff = end2 - start;
        Log.d("init", "time: " + diff);
    }

    /**
     * Requires selectableBackground to be set before it is called, because the background step
     * below reads its resourceId; showYear resolves it just before its three calls here.
     */
    private void setupMonthLayout(MultiMonthView monthDaysLayout, TextView monthName, com.dorsanex.model2.SimpleDate monthStart) {
        Log.d("MultiYearView", "setupMonthLayout");
        com.dorsanex.util.AppUtil.setViewTextSizeDp(monthName, 13);
        monthDaysLayout.setMonthFirstDay(monthStart);
        monthName.setText(getContext().getString(com.dorsanex.util.AppUtil.getMonthNameResId(monthStart.getMonth())));
        monthDaysLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("MultiYearView", "onClick");
                // Copied to a local so that the null check and the call use the same listener.
                DateChangeListener l = monthClickListener;
                if (l != null) {
                    l.onDayChanged(((MultiMonthView) v).getMonthFirstDay());
                }
            }
        });

        // selectable background is only available from Honeycomb on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Uses the resource id that showYear resolved from the theme; below that SDK level no
            // background is set.
            monthDaysLayout.setBackgroundResource(selectableBackground.resourceId);
        }
    }

    private CalendarModel getCalendarModel() {
        return ((MainApplication) getContext().getApplicationContext()).getDataStore();
    }

    public void showYear(com.dorsanex.model2.SimpleDate firstMonth) {
        Log.d("initYear", String.valueOf(firstMonth));
        long start = System.currentTimeMillis();
        float density = getContext().getResources().getDisplayMetrics().density;

        // A new TypedValue on every call; resolveAttribute fills in its resourceId with the
        // theme's selectable item background.
        selectableBackground = new TypedValue();
        if (Build.VERSION.SDK_INT >= 11) {
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    selectableBackground, true);
        }

        // Only a block whose first month has index 0 shows the year heading; other blocks set it
        // to GONE so it takes no space.
        if (firstMonth.getMonth() == 0) {
            AppUtil.setViewTextSizeDp(yearText, 14);
            yearText.setText(String.valueOf(firstMonth.getYear()));
            yearText.setVisibility(VISIBLE);
        } else {
            yearText.setVisibility(GONE);
        }

        setupMonthLayout(month1, monthName1, firstMonth);
        // The three views get consecutive months; a block starting at index 0 shows months 0, 1
        // and 2.
        setupMonthLayout(month2, monthName2, firstMonth.plusMonths(1));
        setupMonthLayout(month3, monthName3, firstMonth.plusMonths(2));

        Log.d("end of initYear", String.valueOf(firstMonth));
        long end = System.currentTimeMillis();
        long diff = end - start;
        Log.d("end of initYear", "generated in: " + diff);
    }

    public void setCalendarMonthOnClickListener(DateChangeListener l) {
        // Only stores the listener; the click handlers created in setupMonthLayout read this field
        // each time they fire.
        monthClickListener = l;
    }
}
