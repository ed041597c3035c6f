package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.prisalor.decimalpicker.DecimalPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A1 beyond StartTest: the wizard's way back, and the lengths chosen in it. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunJobsTest {

    @Rule
    public final Offline offline = new Offline();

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
        AppDriver.tap(w, "+");
        AppDriver.tap(w, R.string.lbl_next);
        picked(w, R.id.period_length_editview);

        w.onBackPressed();
        assertEquals(offered + 1, picked(w, R.id.cycle_length_editview));
        shadowOf(w).clickMenuItem(android.R.id.home);
        assertNotNull(w.findViewById(R.id.skip_button));
        w.onBackPressed();
        assertTrue(AppDriver.texts(w).contains(w.getString(R.string.lbl_new_user)));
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
        int cycle = picked(w, R.id.cycle_length_editview) + 2;
        AppDriver.tap(w, "+");
        AppDriver.tap(w, "+");
        AppDriver.tap(w, R.string.lbl_next);
        int period = picked(w, R.id.period_length_editview) - 1;
        AppDriver.tap(w, "-");
        AppDriver.tap(w, R.string.lbl_next);
        AppDriver.tap(w, R.string.lbl_next);
        CalendarModel model = AppDriver.<MainMDActivity>next(w).get().getModel();

        SimpleDate start = SimpleDate.now();
        model.addPeriodStart(start);
        assertEquals(start.plusDays(period - 1), model.getPeriods().get(0).getEnd());
        assertFalse(model.isPeriodPredicted(start.plusDays(cycle - 1)));
        assertTrue(model.isPeriodPredicted(start.plusDays(cycle)));
        assertTrue(model.isPeriodPredicted(start.plusDays(cycle + period - 1)));
        assertFalse(model.isPeriodPredicted(start.plusDays(cycle + period)));
    }
}
