/*
 * Drives FirstRunActivity through AppDriver taps on texts, ids and the + and - buttons, reading
 * chosen numbers off its DecimalPicker views. The first test walks back to the welcome step and
 * forward again, checking the chosen cycle length is kept. The second finishes the wizard and
 * follows the chosen lengths into the home wheel, the period forecast and the forecast settings.
 * Expectations are derived from the values each picker first offers.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.view.ViewGroup;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.prisalor.decimalpicker.DecimalPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wizard beyond StartTest: the wizard's way back, and the lengths chosen in it. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunJobsTest {

    @Rule
    public final Offline offline = new Offline();

    /**
     * Fails with the picker's id name when the current step doesn't show that picker, and
     * otherwise returns its whole-number value.
     */
    private static int picked(FirstRunActivity w, int picker) {
        DecimalPicker view = w.findViewById(picker);
        assertNotNull("the step with picker " + w.getResources().getResourceEntryName(picker) + " is not shown", view);
        return view.getIntValue();
    }

    @Test
    public void backAndUpWalkTheWizardBackKeepingTheChosenCycleLength() {
        FirstRunActivity w = AppDriver.welcome().get();
        AppDriver.tap(w, R.string.lbl_new_user);
        AppDriver.tap(w, R.id.skip_button, 0);
        int offered = picked(w, R.id.cycle_length_editview);
        // One + tap raises the cycle length by one, which the walk back must keep.
        AppDriver.tap(w, "+");
        AppDriver.tap(w, R.string.lbl_next);
        picked(w, R.id.period_length_editview);

        w.onBackPressed();
        assertEquals(offered + 1, picked(w, R.id.cycle_length_editview));
        shadowOf(w).clickMenuItem(android.R.id.home);
        assertNotNull(w.findViewById(R.id.skip_button));
        w.onBackPressed();
        assertTrue(AppDriver.texts(w).contains(w.getString(R.string.lbl_new_user)));
        // Back on the first step must not finish the activity.
        w.onBackPressed();
        assertFalse(w.isFinishing());

        AppDriver.tap(w, R.string.lbl_new_user);
        AppDriver.tap(w, R.id.skip_button, 0);
        assertEquals(offered + 1, picked(w, R.id.cycle_length_editview));
    }

    @Test
    public void cycleAndPeriodLengthsSetWithThePickersAreTheOnesTheCalendarUses() {
        FirstRunActivity w = AppDriver.welcome().get();
        AppDriver.tap(w, R.string.lbl_new_user);
        AppDriver.tap(w, R.id.skip_button, 0);
        // Two + taps follow, so the chosen cycle is the offered value plus 2; one - tap below
        // makes the period its offered value minus 1.
        int cycle = picked(w, R.id.cycle_length_editview) + 2;
        AppDriver.tap(w, "+");
        AppDriver.tap(w, "+");
        AppDriver.tap(w, R.string.lbl_next);
        int period = picked(w, R.id.period_length_editview) - 1;
        AppDriver.tap(w, "-");
        AppDriver.tap(w, R.string.lbl_next);
        AppDriver.tap(w, R.string.lbl_next);
        MainMDActivity main = AppDriver.<MainMDActivity>next(w).get();
        CalendarModel model = main.getModel();

        // With no period yet, the home wheel has a dot for each day of her cycle and three more.
        AppDriver.showTab(main, 0);
        Canvas canvas = new Canvas();
        ((ViewGroup) main.findViewById(R.id.home_view_wrapper)).getChildAt(0).draw(canvas);
        // One drawn circle per dot: with a cycle of 28 the wheel would draw 31.
        assertEquals(cycle + 3, shadowOf(canvas).getCirclePaintHistoryCount());

        SimpleDate start = SimpleDate.now();
        model.addPeriodStart(start);
        // The period runs for period days from its start: a length of 5 ends at start plus 4.
        assertEquals(start.plusDays(period - 1), model.getPeriods().get(0).getEnd());
        assertFalse(model.isPeriodPredicted(start.plusDays(cycle - 1)));
        // Predicted days run from start plus cycle through start plus cycle + period - 1: with 28
        // and 5, from day 28 to day 32 after the start.
        assertTrue(model.isPeriodPredicted(start.plusDays(cycle)));
        assertTrue(model.isPeriodPredicted(start.plusDays(cycle + period - 1)));
        assertFalse(model.isPeriodPredicted(start.plusDays(cycle + period)));

        // She sets a longer cycle later; the forecast editor's limit stays the one the wizard set.
        AppDriver.showTab(main, 4);
        AppDriver.tap(main, R.string.cycle_period_length);
        CyclePeriodSettingListActivity list = AppDriver.<CyclePeriodSettingListActivity>next(main).get();
        AppDriver.tap(list, R.string.cycle_length);
        DecimalValueInputActivity input = AppDriver.<DecimalValueInputActivity>next(list).get();
        AppDriver.tap(input, "+");
        shadowOf(input).clickMenuItem(R.id.action_set);
        AppDriver.returnResult(input, list);
        assertEquals(cycle + 1, model.getProfile().getCycleLength());
        AppDriver.tap(list, R.string.period_forecast_setting);
        ForecastSettingActivity forecast = AppDriver.<ForecastSettingActivity>next(list).get();
        // The limit is worked from the wizard's cycle, not the new cycle + 1: for 28 it is 56 -
        // round(5.6) = 50.
        assertEquals(2 * cycle - Math.round(cycle * 0.2),
                ((DecimalPicker) forecast.findViewById(R.id.ignore_cycle_decimalpicker)).getIntValue());
    }
}
