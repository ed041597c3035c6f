/*
 * Exercises the calendars (profiles) list and switcher against the main screen's model, with the
 * Offline rule in place. The first test adds, renames and removes a second calendar through edit
 * screens started for a result from the list. It checks the list's lines and the model's profile
 * count, and that the only calendar offers no remove item. The second test adds a calendar and
 * switches to it from the toolbar menu, checking the title and the new calendar's forecast
 * setting. It then checks that a period entered there is gone after switching back.
 */
package com.dorsanex;

import static com.dorsanex.AppDriver.firstRun;
import static com.dorsanex.AppDriver.idle;
import static com.dorsanex.AppDriver.menu;
import static com.dorsanex.AppDriver.texts;
import static com.dorsanex.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.prisalor.decimalpicker.DecimalPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Calendars (profiles) of other people: add, rename, delete, and switch the one shown. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Rule
    public final Offline offline = new Offline();

    private static ProfileListActivity calendarList(MainMDActivity main) {
        // The calendars entry is tapped by its label, and the list screen the main screen started
        // is returned.
        AppDriver.tap(main, R.string.calendars);
        return AppDriver.<ProfileListActivity>next(main).get();
    }

    /** Opens the edit screen the list started, saves the name there and returns to the list. */
    private static void save(ProfileListActivity list, String name) {
        // The edit screen is the one the list started for a result, so the list's text shows the
        // saved name once forResult returns.
        AppDriver.<ProfileEditActivity>forResult(list, edit -> {
            type(edit, R.id.name_edittext, name);
            menu(edit, R.id.action_save_profile);
        });
    }

    private static String lines(ProfileListActivity list) {
        // The leading newline lets callers match a whole line as "\n" + name + "\n", so a name is
        // not found inside a longer one such as its renamed form.
        return "\n" + texts(list);
    }

    @Test
    public void addRenameAndDeleteACalendar() {
        MainMDActivity main = firstRun().get();
        CalendarModel model = main.getModel();
        ProfileListActivity list = calendarList(main);
        assertTrue(lines(list).contains("\n" + main.getString(R.string.my_calendar) + "\n"));

        // the only calendar cannot be removed
        AppDriver.tap(list, R.string.my_calendar);
        AppDriver.<ProfileEditActivity>forResult(list, own -> {
            // With a single calendar the edit screen hides its remove item; leaving through up
            // navigation changes nothing.
            assertFalse(((Toolbar) own.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_remove_profile).isVisible());
            own.onSupportNavigateUp();
        });

        menu(list, R.id.action_add_other_calendars);
        save(list, "Anna");
        assertTrue(lines(list).contains("\nAnna\n"));
        // The count includes the user's own calendar, hence 2.
        assertEquals(2, model.countProfiles());

        AppDriver.tap(list, "Anna");
        AppDriver.<ProfileEditActivity>forResult(list, edit -> {
            assertEquals("Anna", ((android.widget.TextView) edit.findViewById(R.id.name_edittext)).getText().toString());
            type(edit, R.id.name_edittext, "Anna B");
            menu(edit, R.id.action_save_profile);
        });
        assertTrue(lines(list).contains("\nAnna B\n"));
        // The old name no longer appears as a whole line, so the rename replaced the row rather
        // than adding one.
        assertFalse(lines(list).contains("\nAnna\n"));

        AppDriver.tap(list, "Anna B");
        AppDriver.<ProfileEditActivity>forResult(list, remove -> {
            menu(remove, R.id.action_remove_profile);
            // Removing asks for confirmation, and yes is tapped while the edit screen is still
            // open.
            AppDriver.tapDialog(R.string.yes);
        });
        assertFalse(lines(list).contains("Anna B"));
        assertEquals(1, model.countProfiles());
    }

    @Test
    public void switchTheShownCalendarFromTheToolbar() {
        ActivityController<MainMDActivity> mainScreen = firstRun();
        MainMDActivity main = mainScreen.get();
        CalendarModel model = main.getModel();
        ProfileListActivity list = calendarList(main);
        menu(list, R.id.action_add_other_calendars);
        save(list, "Ben");
        // The list is finished, and the main screen is paused and resumed so it reads the current
        // calendar again.
        list.finish();
        mainScreen.pause().resume();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(main.getString(R.string.my_calendar), toolbar.getTitle().toString());

        menu(main, R.id.action_switch_calendar);
        ProfileSwitchActivity calendars = AppDriver.<ProfileSwitchActivity>next(main).get();
        AppDriver.tap(calendars, "Ben");
        idle();
        // Tapping a calendar in the switcher finishes that screen once the main looper has run.
        assertTrue(calendars.isFinishing());
        mainScreen.pause().resume();
        assertEquals("Ben", toolbar.getTitle().toString());
        assertEquals("Ben", model.getCurrentProfile().getName());

        // Her forecast editor ignores cycles longer than her effective length (28 + 28 - 20 %).
        AppDriver.showTab(main, 4);
        AppDriver.tap(main, R.string.cycle_period_length);
        CyclePeriodSettingListActivity settings = AppDriver.<CyclePeriodSettingListActivity>next(main).get();
        AppDriver.tap(settings, R.string.period_forecast_setting);
        ForecastSettingActivity forecast = AppDriver.<ForecastSettingActivity>next(settings).get();
        // The expected 50 follows the formula above: 28 + 28 − 0.2 × 28 = 50.4, which the picker
        // shows as 50.
        assertEquals(50, ((DecimalPicker) forecast.findViewById(R.id.ignore_cycle_decimalpicker)).getIntValue());

        // each calendar keeps its own days
        SimpleDate day = SimpleDate.today().plusDays(-3);
        // The day screen for 3 days back is opened by intent while the new calendar is current.
        ActivityController<CalendarDayActivity> dayScreen = AppDriver.open(
                new Intent(Screen.CALENDAR_DAY.actionName(main)).putExtra("date", day.toKey()));
        AppDriver.tap(dayScreen.get(), R.string.start_period);
        // The period lands in the current calendar; the same model object is read again after
        // switching back.
        assertEquals(1, model.getPeriods().size());

        menu(main, R.id.action_switch_calendar);
        calendars = AppDriver.<ProfileSwitchActivity>next(main).get();
        AppDriver.tap(calendars, R.string.my_calendar);
        idle();
        mainScreen.pause().resume();
        assertEquals(main.getString(R.string.my_calendar), toolbar.getTitle().toString());
        // Back in the user's own calendar no periods remain, so the period saved above belongs
        // only to the other calendar.
        assertTrue(model.getPeriods().isEmpty());
    }
}
