/*
 * Hosts the month calendar in either a one-pane phone layout or a two-pane layout, telling them
 * apart by whether the inflated layout has the single-pane container. In the two-pane layout with
 * the tablet setting on, a day detail fragment sits beside the calendar. showMultiYear lays a year
 * overview over the calendar as a back-stack entry, and moveToMonth pops it and goes to the chosen
 * date. monthMode records which of the two is showing, so goBack and refreshAll act on the right
 * one.
 */
package com.dorsanex.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorsanex.R;
import com.dorsanex.model2.SimpleDate;

public class MultiMonthFragment extends GenericFragment {

    /**
     * Created in onCreate so it exists before the view is built and before setTabletMode is called
     * on it.
     */
    private CalendarFragment calendarFragment;

    /**
     * Assigned only by showMultiYear. monthMode is false only after that call, so the else
     * branches of goBack and refreshAll can use it; moveToMonth reads it as well, so showMultiYear
     * must have run before moveToMonth.
     */
    private MultiYearFragment multiYearFragment;

    private DayFragment dayInfoFragment;

    private View contentView;

    private boolean monthMode = true;
    private boolean twoPane = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calendarFragment = new CalendarFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.multi_month_wrapper_fragment, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        View viewOne = view.findViewById(R.id.multimonth_one_fragment);
        // No single-pane container means the two-pane layout was inflated.
        if (viewOne == null) {
            // Tablet mode
            twoPane = true;
            calendarFragment.setTabletMode(true);
            // Only created in two-pane mode. It stays null on phones, and has no view while the
            // tablet setting is off, which is what the checks in highlightDay, refreshAll,
            // updateDay and moveToMonth rely on.
            dayInfoFragment = new DayFragment();
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction trans = childFragmentManager.beginTransaction();
            // With the tablet setting off, the right container stays empty and only the calendar
            // is shown.
            if (getDataStore().getUserSettings().isTabletMode()) {
                trans.replace(R.id.multimonth_left_fragment, calendarFragment, "MULTI_ONE_MONTH_TAG");
                trans.replace(R.id.multimonth_right_fragment, dayInfoFragment, "ONE_DAY_TAG");
                trans.commit();
            } else {
                trans.replace(R.id.multimonth_left_fragment, calendarFragment, "MULTI_ONE_MONTH_TAG");
                trans.commit();
            }
        } else {
            // Mobile mode
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction trans = childFragmentManager.beginTransaction();
            trans.replace(R.id.multimonth_one_fragment, calendarFragment, "MULTI_ONE_MONTH_TAG");
            trans.commit();
        }
    }

    public void goBack() {
        // Resets whichever view is showing to today.
        if (monthMode) {
            calendarFragment.refreshMonth();
        } else {
            multiYearFragment.scrollToToday();
        }
    }

    public void moveToMonth(SimpleDate simpleDate) {
        // Ignores the request while the year overview is still loading.
        if (multiYearFragment.loading) {
            return;
        }
        // Pops the year overview added by showMultiYear, which brings back the calendar
        // underneath.
        getChildFragmentManager().popBackStack();
        monthMode = true;
        if (twoPane) {
            // Only with the tablet setting on: the day fragment goes back into the right pane with
            // slide animations and gets the chosen date.
            if (getDataStore().getUserSettings().isTabletMode()) {
                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                trans.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
                trans.replace(R.id.multimonth_right_fragment, dayInfoFragment, "ONE_DAY_TAG");
                trans.commit();
            }
            if (dayInfoFragment != null) {
                Log.d("moveToMonth", "Update Calendar date: " + simpleDate.toKey());
                if (getDataStore().getUserSettings().isTabletMode()) {
                    dayInfoFragment.setSelectedDay(simpleDate);
                }
            }
            calendarFragment.moveToDate(simpleDate);
            // Shows the right pane again, which showMultiYear hid.
            View v = contentView.findViewById(R.id.multimonth_right_fragment);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            calendarFragment.moveToDate(simpleDate);
        }
    }

    /**
     * Adds a new year overview, starting at the given date, on top of the calendar without
     * replacing it. The transaction is recorded on the back stack so moveToMonth can pop it. In
     * the two-pane layout the right pane is hidden while the overview is shown.
     */
    public void showMultiYear(SimpleDate startDay) {
        if (twoPane) {
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            trans.addToBackStack(null);
            multiYearFragment = new MultiYearFragment();
            multiYearFragment.setCurrentYear(startDay);
            trans.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
            trans.add(R.id.multimonth_left_fragment, multiYearFragment, "MULTI_YEAR_TAG");
            trans.commit();
            View v = contentView.findViewById(R.id.multimonth_right_fragment);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            monthMode = false;
        } else {
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            trans.addToBackStack(null);
            multiYearFragment = new MultiYearFragment();
            multiYearFragment.setCurrentYear(startDay);
            trans.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
            trans.add(R.id.multimonth_one_fragment, multiYearFragment, "MULTI_YEAR_TAG");
            trans.commit();
            monthMode = false;
        }
    }

    public void refreshCalendar() {
        if (calendarFragment != null) {
            calendarFragment.refreshView();
        }
    }

    public void refreshAll() {
        if (monthMode) {
            refreshCalendar();
            if (dayInfoFragment != null && dayInfoFragment.getRootView() != null) {
                dayInfoFragment.refreshView();
            }
        } else {
            multiYearFragment.refreshAdapter();
        }
    }

    public void highlightDay(SimpleDate day) {
        if (calendarFragment != null) {
            calendarFragment.markDate(day);
        }

        // Runs only when the day fragment's view exists, which needs the two-pane layout with the
        // tablet setting on.
        if (dayInfoFragment != null && dayInfoFragment.getRootView() != null) {
            dayInfoFragment.setSelectedDay(day);
            // Fades the day pane from full to 25% opacity over 200 ms and, with one reversed
            // repeat, back again, so the blink lasts 400 ms.
            AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.25f);
            alphaAnim.setDuration(200);
            alphaAnim.setRepeatCount(1);
            alphaAnim.setRepeatMode(Animation.REVERSE);
            dayInfoFragment.getRootView().startAnimation(alphaAnim);
        }
    }

    public void updateDay(SimpleDate day) {
        // Like highlightDay but without the blink, and only in the two-pane layout.
        if (dayInfoFragment != null && dayInfoFragment.getRootView() != null && twoPane) {
            dayInfoFragment.setSelectedDay(day);
        }
    }

}
