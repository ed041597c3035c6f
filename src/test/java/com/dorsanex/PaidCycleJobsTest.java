/*
 * Checks, in the paid build, that a hand-marked ovulation on a fertile day replaces the forecast
 * one and moves the fertile window with it. A day outside the window refuses the mark, and tapping
 * the marked day again restores the forecast. Whether the day screen is finishing after the tap
 * shows whether the mark was accepted.
 */
package com.dorsanex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Marking the ovulation day by hand, which only the paid edition offers. */
@RunWith(RobolectricTestRunner.class)
public class PaidCycleJobsTest {

    @Test
    public void ovulationMarkedByHandReplacesTheForecastOne() {
        AppDriver.refuseLicence();
        MainMDActivity main = AppDriver.firstRun().get();
        CalendarModel model = main.getMainApplication().getDataStore();
        SimpleDate today = SimpleDate.now();
        // A single start 20 days back is all the forecast works from; the window stated below
        // follows from it.
        model.addPeriodStart(today.plusDays(-20));
        // forecast: ovulation 6 days ago, fertile from 10 to 3 days ago
        assertTrue(model.isOvulationDay(today.plusDays(-6)));
        assertTrue(model.isFertileDay(today.plusDays(-3)));

        // only fertile days take a hand-marked ovulation
        ActivityController<CalendarDayActivity> day = AppDriver.openDay(main, today.plusDays(-15));
        AppDriver.tap(day.get(), R.string.ovulation_date);
        // 15 days ago lies before the forecast window (10 to 3 days ago), so the tap is refused
        // and the screen stays open.
        assertFalse(day.get().isFinishing());
        assertFalse(model.hasOvulation(today.plusDays(-15)));

        day = AppDriver.openDay(main, today.plusDays(-8));
        AppDriver.tap(day.get(), R.string.ovulation_date);
        assertTrue(day.get().isFinishing());
        // Marking 8 days ago instead of 6 moves the window two days earlier, to 12 through 5 days
        // ago: 12 days ago becomes fertile, 4 days ago no longer is.
        assertTrue(model.hasOvulation(today.plusDays(-8)));
        assertFalse(model.isOvulationDay(today.plusDays(-6)));
        assertTrue(model.isFertileDay(today.plusDays(-12)));
        assertFalse(model.isFertileDay(today.plusDays(-4)));

        // tapping again takes the mark back
        day = AppDriver.openDay(main, today.plusDays(-8));
        AppDriver.tap(day.get(), R.string.ovulation_date);
        assertFalse(model.hasOvulation(today.plusDays(-8)));
        assertTrue(model.isOvulationDay(today.plusDays(-6)));
    }
}
