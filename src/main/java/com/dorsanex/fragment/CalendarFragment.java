/*
 * Shows a month calendar inside a three-page vertical pager. The month view is the middle page,
 * with a spacer above and a background page below, so swiping to an outer page steps the month
 * back or forward and then snaps back to the middle. The hosting activity supplies the day-click
 * listener at attach time, and it is handed to the month view when the view is built. Above the
 * pager sit a weekday header ordered from the stored week start, an optional info line, and a
 * month/year tab pair whose year tab opens the activity's year picker. Parent code drives it
 * through moveToDate, markDate, refreshView, refreshMonth and setTabletMode.
 */
package com.dorsanex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorsanex.R;
import com.dorsanex.MainApplication;
import com.dorsanex.PageListAdapter;
import com.dorsanex.Screen;
import com.dorsanex.VerticalCalendarViewPager;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Skin;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;
import com.dorsanex.util.DrawableFactory;
import com.dorsanex.view.DayListener;
import com.dorsanex.view.MonthRefreshListener;
import com.dorsanex.view.MonthView;

import java.util.Arrays;

public class CalendarFragment extends GenericFragment {

    /**
     * Set in onAttach from the host context, which must implement DayListener, and passed to the
     * month view in onCreateView; attach always comes before view creation, so it is set by then.
     */
    private DayListener dayClickListener;

    /**
     * Middle page (index 1) of the vertical pager. It is created in onCreateView, so the methods
     * that use it without a null check need the view to exist.
     */
    private MonthView calendarView;

    private View contentView;

    /**
     * Remembered so that a value set before onCreateView still reaches the month view when it is
     * created there.
     */
    private boolean tabletMode = false;

    /**
     * Bottom pager page (index 2); it has the skin's background color when the pager is idle and
     * is white while dragging.
     */
    private View backgroundView;

    /**
     * Top pager page (index 0); made transparent when the info line is turned off.
     */
    private View topSpacer;

    private TextView yearButton;
    private TextView monthButton;

    /**
     * Gives the selected tab the skin's rounded background with white text, and leaves the other
     * with no background and black text; true selects the month tab.
     */
    private void highlightTab(boolean isMonth) {
        if (isMonth) {
            monthButton.setBackgroundDrawable(DrawableFactory.createCornerRadiusDrawable(getDataStore().getSkin(), getContext()));
            monthButton.setTextColor(getResources().getColor(R.color.white));

            yearButton.setBackgroundDrawable(null);
            yearButton.setTextColor(getResources().getColor(R.color.black));
        } else {
            yearButton.setBackgroundDrawable(DrawableFactory.createCornerRadiusDrawable(getDataStore().getSkin(), getContext()));
            monthButton.setBackgroundDrawable(null);
            yearButton.setTextColor(getResources().getColor(R.color.white));
            monthButton.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Marks the year tab as selected and asks the activity to show the year picker, starting at
     * the year currently shown.
     */
    private void onYearButtonClick() {
        highlightTab(false);
        getMainActivity().showYearPicker(calendarView.getCurrentYear());
    }

    @Override
    public CalendarModel getDataStore() {
        return ((MainApplication) getContext().getApplicationContext()).getDataStore();
    }

    /**
     * Hides the info line on small screens and in landscape whatever the setting. Otherwise it
     * shows the line with the status text and a tap target that opens settings, or hides it when
     * the user setting is off. Any exception is logged, not thrown.
     */
    private void refreshInfoView() {
        Log.d("refreshInfoView", "");
        if (contentView == null) {
            CrashLogger.log("refreshInfoView: rootView is null");
            return;
        }
        try {
            LinearLayout infoLineLayout = contentView.findViewById(R.id.infoline_layout);
            if (infoLineLayout != null) {
                if (AppUtil.isSmallScreen(getContext()) || AppUtil.isLandscape(getContext())) {
                    infoLineLayout.setVisibility(View.GONE);
                } else {
                    if (getDataStore().getUserSettings().isShowInfoLine()) {
                        infoLineLayout.setVisibility(View.VISIBLE);
                        TextView infoText = infoLineLayout.findViewById(R.id.infoline_text);
                        if (infoText != null) {
                            infoText.setText(AppUtil.getStatusText(getContext()));
                        }
                        ImageView infoMore = infoLineLayout.findViewById(R.id.infoline_more);
                        if (infoMore != null) {
                            infoMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openSettings();
                                }
                            });
                        }
                    } else {
                        topSpacer.setAlpha(0f);
                        infoLineLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            CrashLogger.log(ex.getMessage());
        }
    }

    /**
     * Rebuilds the header of seven weekday labels in the order from getWeekdays. Clearing the
     * layout first keeps repeated calls (one on each onResume) from stacking labels.
     */
    private void refreshWeekDays() {
        if (contentView == null) {
            CrashLogger.log("refreshWeekDays: rootView is null");
            return;
        }
        try {
            LinearLayout weekDaysLayout = contentView.findViewById(R.id.weekdays_layout);
            if (weekDaysLayout != null) {
                weekDaysLayout.removeAllViews();
                int[] weekdays = getWeekdays();
                for (int i = 0; i < 7; i++) {
                    LinearLayout l = new LinearLayout(getContext());
                    weekDaysLayout.addView(l);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(1, 1, 1, 1);
                    // Equal weights with MATCH_PARENT split the row into seven equal columns.
                    params.weight = 1.0f;
                    l.setLayoutParams(params);
                    l.setGravity(Gravity.CENTER);
                    // create text view for each weekday
                    TextView tv = new TextView(getContext());
                    l.addView(tv);
                    tv.setTextColor(Color.WHITE);
                    tv.setText(getContext().getString(AppUtil.getShortWeekdayResId(weekdays[i])));
                    AppUtil.setTextSizeDp(tv, 10f);
                }
            }
        } catch (Exception ex) {
            CrashLogger.log(ex.getMessage());
        }
    }

    private void setDayClickListener(DayListener listener) {
        calendarView.setCalendarDayOnClickListener(listener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("fragment", "onAttach");

        // Fails at attach time rather than on the first day tap.
        if (!(context instanceof DayListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement CalendarDayOnClickListener");
        }
        dayClickListener = (DayListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("fragment", "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("fragment", "onCreateView");

        // Kept in a field so the refresh methods can look up child views later; they log and
        // return while it is still null.
        contentView = inflater.inflate(R.layout.multi_calendar, container, false);

        VerticalCalendarViewPager verticalViewPager = contentView.findViewById(R.id.vertical_view_pager);
        PageListAdapter adapter = new PageListAdapter();

        topSpacer = new View(getContext());
        topSpacer.setBackgroundColor(getResources().getColor(R.color.white));

        calendarView = new MonthView(getContext(), null, null);

        backgroundView = new View(getContext());
        final Skin currentSkin = getDataStore().getSkin();
        backgroundView.setBackgroundColor(currentSkin.getActivityBackgroundColor(getContext()));

        // The order of pages fixes the indices the scroll listener relies on: 0 spacer, 1 month
        // view, 2 background.
        adapter.addPage(topSpacer);
        adapter.addPage(calendarView);
        adapter.addPage(backgroundView);

        calendarView.setProgressBar((ProgressBar) contentView.findViewById(R.id.progressbar));
        verticalViewPager.setAdapter(adapter);
        // Add a listener to track when user swipes
        verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
                // The argument is the ViewPager scroll state: 0 is idle and 1 is dragging. When
                // scrolling settles, the current page tells which way the user swiped.
                if (position == 0) {
                    int p = verticalViewPager.getCurrentItem();
                    Log.d("onPageScroll", String.valueOf(p));
                    // Landed on the top spacer. The previous month is loaded, and when the month
                    // view calls its refresh listener the pager jumps back to page 1 without
                    // animation, so the next swipe works the same way.
                    if (p == 0) {
                        calendarView.setMonthRefreshListener(new MonthRefreshListener() {
                            @Override
                            public void onMonthRefresh() {
                                verticalViewPager.setCurrentItem(1, false);
                                if (getDataStore() != null) {
                                    final Skin currentSkin = getDataStore().getSkin();
                                    backgroundView.setBackgroundColor(currentSkin.getActivityBackgroundColor(getContext()));
                                }
                            }
                        });
                        calendarView.previousMonth();
                    } else if (p == 2) {
                        calendarView.setMonthRefreshListener(new MonthRefreshListener() {
                            @Override
                            public void onMonthRefresh() {
                                verticalViewPager.setCurrentItem(1, false);
                                if (getDataStore() != null) {
                                    final Skin currentSkin = getDataStore().getSkin();
                                    backgroundView.setBackgroundColor(currentSkin.getActivityBackgroundColor(getContext()));
                                }
                            }
                        });
                        calendarView.nextMonth();
                    } else {
                        final Skin currentSkin = getDataStore().getSkin();
                        backgroundView.setBackgroundColor(currentSkin.getActivityBackgroundColor(getContext()));
                    }
                } else if (position == 1) {
                    backgroundView.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }
        });
        // Loads the month before it is shown; starting on page 1 leaves one page on each side to
        // swipe to.
        calendarView.refresh();
        verticalViewPager.setCurrentItem(1, false);

        // Applies a tablet flag that setTabletMode stored while the month view did not yet exist.
        calendarView.setTabletMode(tabletMode);
        setDayClickListener(dayClickListener);
        refreshWeekDays();

        // The arrow buttons animate to an outer page, which makes the scroll listener change the
        // month just as a swipe would.
        contentView.findViewById(R.id.previous_month_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verticalViewPager.setCurrentItem(0);
            }
        });
        contentView.findViewById(R.id.next_month_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verticalViewPager.setCurrentItem(2);
            }
        });

        yearButton = contentView.findViewById(R.id.year_button);
        monthButton = contentView.findViewById(R.id.month_button);
        // The month tab starts selected; only the year tab gets a click handler here.
        highlightTab(true);
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onYearButtonClick();
            }
        });
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("fragment", "onResume");
        // Refreshes on every resume, so changes to the week start, the info line setting or the
        // skin show up on return.
        refreshView();
    }

    /**
     * Opens the settings screen for a result with request code 1001; it is started from the main
     * activity, so the result goes to that activity.
     */
    private void openSettings() {
        Intent intent = new Intent(Screen.SHOW_HIDE_SETTING.actionName(getContext()));
        intent.putExtra("showOnlyMoreParams", true);
        getMainActivity().startActivityForResult(intent, 1001);
    }

    /**
     * Rotates the weekday numbers 1 to 7 so the list starts at the stored week start. For a week
     * start of 2 the loop finds index 1 and the result is [2, 3, 4, 5, 6, 7, 1]. A value outside 1
     * to 7 leaves the counter at 0 and gives [1, 2, 3, 4, 5, 6, 7].
     */
    public int[] getWeekdays() {
        Log.d("getWeekdays", "");
        int firstDay = getDataStore().getWeekStart();
        Log.d("getWeekdays", "firstDay: " + firstDay);
        int[] allWeekdays = {1, 2, 3, 4, 5, 6, 7};
        int counter = 0;
        for (int i = 0; i < 7; i++) {
            if (allWeekdays[i] == firstDay) {
                counter = i;
                break;
            }
        }
        int[] weekdays = new int[7];
        for (int j = 0; j < 7; j++) {
            weekdays[j] = allWeekdays[counter];
            // Wraps from index 6 back to 0, so the days after the start are followed by those
            // before it.
            if (++counter > 6) {
                counter = 0;
            }
        }
        Log.d("getWeekdays", "weekdays: " + Arrays.toString(weekdays));
        return weekdays;
    }

    /**
     * Selects the month tab again, since opening the year picker highlights the year tab, then
     * shows the given day in the month view.
     */
    public void moveToDate(SimpleDate date) {
        Log.d("moveToDate", date.toKeyString());
        highlightTab(true);
        calendarView.setSelectedDay(date);
    }

    /**
     * Can be called before the view exists: each step logs or skips when its view is null.
     */
    public void refreshView() {
        Log.d("refreshView", "called");
        refreshInfoView();
        refreshWeekDays();
        if (calendarView != null) {
            calendarView.refresh();
        }
    }

    /**
     * Asks the month view to show the given day; onCreateView must have run.
     */
    public void markDate(SimpleDate date) {
        calendarView.showDay(date);
    }

    /**
     * Stores the flag for onCreateView and applies it at once when the month view already exists.
     */
    public void setTabletMode(boolean mode) {
        tabletMode = mode;
        Log.d("tabletMode", String.valueOf(mode));
        if (calendarView != null) {
            Log.d("tabletMode set", String.valueOf(mode));
            calendarView.setTabletMode(mode);
        }
    }

    /**
     * Returns the month view to today's month; onCreateView must have run.
     */
    public void refreshMonth() {
        calendarView.resetToToday();
    }
}
