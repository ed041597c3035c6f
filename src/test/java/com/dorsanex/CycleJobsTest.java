/*
 * Drives the app under Robolectric from a finished first run to check cycle tracking: logging and
 * checking period starts and ends, the forecast of periods, ovulation and fertility, month and
 * year browsing in the calendar, the cycle settings, pregnancy mode and note search. Every test
 * calls start() first, which fills the shared fields mainScreen, main and model. The helpers act
 * on main and its screens, and the assertions read results back from model, the data store every
 * screen shares. Work done on another screen, or written straight into the model, is read from
 * Home or the calendar only after resumeMain().
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.PregnancyPeriod;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.SubscriptionTier;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.util.AppUtil;
import com.dorsanex.view.CalendarDayView2;
import com.dorsanex.view.MultiMonthView;
import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Cycle tracking and the calendar, each from the main screen after the first run. */
@RunWith(RobolectricTestRunner.class)
public class CycleJobsTest {

    /**
     * Fixed when the test instance is made; every date in a test is an offset from it through
     * day().
     */
    private final SimpleDate today = SimpleDate.now();
    /**
     * Set by start(); any helper that reads main, mainScreen or model needs start() to have run
     * first.
     */
    private ActivityController<MainMDActivity> mainScreen;
    private MainMDActivity main;
    /**
     * The application's data store: tests seed it directly (addPeriodStart, addPregnancy,
     * updateSettings) and assert against it after driving the screens.
     */
    private CalendarModel model;

    /**
     * Negative offsets are past days: day(-13) is thirteen days before today, day(1) is tomorrow.
     */
    private SimpleDate day(int offset) {
        return today.plusDays(offset);
    }

    private void start() {
        mainScreen = AppDriver.firstRun();
        main = mainScreen.get();
        model = main.getMainApplication().getDataStore();
    }

    /**
     * Selects the tab by position and lets queued work run so its content is in place before it is
     * read; tests use 0 for Home, 1 for the calendar and 4 for the screen with the cycle,
     * pregnancy and account rows.
     */
    private void tab(int index) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(index).select();
        AppDriver.idle();
    }

    /** The first visible view of the type, of the month (year view) if one is given. */
    private static <T extends View> T find(View view, Class<T> type, SimpleDate month) {
        // A view that is not VISIBLE hides its whole subtree, so the search does not go into it.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A given month casts the matching view to MultiMonthView, so a month may be passed only
        // with that type; the month must be a first day to equal getMonthFirstDay().
        if (type.isInstance(view) && (month == null || month.equals(((MultiMonthView) view).getMonthFirstDay()))) {
            return type.cast(view);
        }
        // Depth-first, children in order: the first match found in layout order is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, month);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ActivityController<CalendarDayActivity> openDay(SimpleDate date) {
        return AppDriver.openDay(main, date);
    }

    /**
     * Sets the date on the picker with that id directly, with no dialog and no scrolling.
     */
    private static void pick(Activity activity, int picker, SimpleDate date) {
        ((DatePicker) activity.findViewById(picker)).updateDate(date.getYear(), date.getMonth(), date.getDay());
    }

    private String monthTitle(SimpleDate date) {
        // The same title the calendar shows above a month: the month's name resource, a space and
        // the year.
        return main.getString(AppUtil.getMonthNameResId(date.getMonth())) + " " + date.getYear();
    }

    /** The Home tab, drawn, so that its period button is placed and labelled. */
    private String home() {
        tab(0);
        AppDriver.draw(main);
        // The texts of the whole main screen as one string, which callers search with contains.
        return AppDriver.texts(main);
    }

    private boolean homeShowsIcon(int resource) {
        // Only direct ImageView children of the date strip are checked, by the resource each
        // drawable was created from as Robolectric's shadow records it.
        ViewGroup info = main.findViewById(R.id.date_info_layout);
        for (int i = 0; i < info.getChildCount(); i++) {
            if (info.getChildAt(i) instanceof ImageView
                    && shadowOf(((ImageView) info.getChildAt(i)).getDrawable()).getCreatedFromResId() == resource) {
                return true;
            }
        }
        return false;
    }

    private void resumeMain() {
        // Takes the main screen through pause and resume as coming back from another screen would,
        // then runs queued work, before Home or the calendar is read again.
        mainScreen.pause().resume();
        AppDriver.idle();
    }

    @Test
    public void homeShowsTodaysCycleDayNextPeriodAndFertility() {
        start();
        // With no period logged, Home offers to start one and shows no fertility icon.
        assertTrue(home().contains(main.getString(R.string.start_period)));
        assertFalse(homeShowsIcon(CyleviaResourceIds.day_fertility));

        // Starting the period 13 days ago makes day(-13) cycle day 1 and today cycle day 14.
        ActivityController<CalendarDayActivity> day = openDay(day(-13));
        AppDriver.tap(day.get(), R.string.start_period);
        resumeMain();

        // cycle day 14 of 28: the period is due in 15 days and tomorrow is the forecast ovulation
        String home = home();
        assertTrue(home, home.contains(main.getString(R.string.days_left) + ": 15."));
        assertTrue(homeShowsIcon(CyleviaResourceIds.day_fertility));
        // The start day counts as day 1: 0 - (-13) = 13 days, plus 1 gives 14.
        assertEquals(14, model.getCycleDayOf(today));
        // The next start is day(-13) + 28 = day(15); with a 14-day luteal phase ovulation falls on
        // day(15 - 14) = day(1).
        assertTrue(model.isOvulationDay(day(1)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void calendarBrowsesMonthsYearsAndBackToToday() {
        start();
        tab(1);
        assertTrue(AppDriver.texts(main).contains(monthTitle(today)));

        AppDriver.tap(main, R.id.next_month_button, 0);
        // Lets the month change finish before the title is read.
        AppDriver.settle(main);
        assertTrue(AppDriver.texts(main).contains(monthTitle(today.plusMonths(1))));
        AppDriver.assertOnScreen(main, R.id.previous_month_button, R.string.sub_month, R.string.year, R.id.next_month_button);

        AppDriver.tap(main, R.id.year_button, 0);
        AppDriver.settle(main);
        // The first day of the month three months ahead, as find compares month views by their
        // first day.
        SimpleDate later = SimpleDate.of(today.getYear(), today.getMonth(), 1).plusMonths(3);
        // A tap on that small month in the year view opens it as the month view.
        find(main.getWindow().getDecorView(), MultiMonthView.class, later).performClick();
        AppDriver.settle(main);
        assertTrue(AppDriver.texts(main).contains(monthTitle(later)));
        // dayCell finding the date's cell shows that the month's grid, not only its title, is
        // drawn.
        assertNotNull(AppDriver.dayCell(main.getWindow().getDecorView(), later));

        // The toolbar's Today action returns to the current month from any month shown.
        shadowOf(main).clickMenuItem(R.id.action_today);
        AppDriver.settle(main);
        assertTrue(AppDriver.texts(main).contains(monthTitle(today)));
        assertNotNull(AppDriver.dayCell(main.getWindow().getDecorView(), today));

        // weeks begin on the day set to start them
        UserSettings settings = model.getUserSettings();
        settings.setWeekStart(Calendar.MONDAY);
        // Written through the model, then the main screen is resumed so the calendar is rebuilt
        // with the new first weekday.
        model.updateSettings(settings, true);
        resumeMain();
        ViewGroup weekdays = main.findViewById(R.id.weekdays_layout);
        // The first child of the weekday header row holds the short name of the week's first day.
        assertEquals(main.getString(R.string.weekday_short_mon),
                ((TextView) ((ViewGroup) weekdays.getChildAt(0)).getChildAt(0)).getText().toString());
        // The first visible day cell in layout order is the grid's top-left one; its tag is the
        // SimpleDate it shows.
        CalendarDayView2 first = find(main.getWindow().getDecorView(), CalendarDayView2.class, null);
        assertEquals(Calendar.MONDAY, ((SimpleDate) first.getTag()).getDayOfWeek());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void periodStartAndEndAreLoggedOnTheDayScreen() {
        start();
        ActivityController<CalendarDayActivity> day = openDay(day(-5));
        // on a common phone every labelled button and the note fit the screen
        AppDriver.assertOnScreen(day.get(), R.string.start_period, R.string.end_period, R.string.bmt, R.string.symptoms,
                R.string.pill, R.string.weight, R.string.mood, R.string.sex, R.id.note_button);
        AppDriver.tap(day.get(), R.string.start_period);
        // Logging a start closes the day screen at once.
        assertTrue(day.get().isFinishing());
        assertTrue(model.isPeriodStart(day(-5)));
        // The profile's period of 4 days ends 3 days after its start: day(-5) + 3 = day(-2).
        assertEquals(day(-2), model.getPeriodEnd(day(-5)));

        day = openDay(day(-1));
        AppDriver.tap(day.get(), R.string.end_period);
        assertTrue(day.get().isFinishing());
        // Ending on day(-1) makes the period 5 days long.
        assertEquals(day(-1), model.getPeriodEnd(day(-5)));

        // tapping the end again takes it back: the period has the profile's 4 days again
        day = openDay(day(-1));
        AppDriver.tap(day.get(), R.string.end_period);
        assertEquals(day(-2), model.getPeriodEnd(day(-5)));
    }

    @Test
    public void aNewPeriodStartIsCheckedFirst() throws Exception {
        start();
        // A period logged 70 days ago covers day(-70) to day(-67); 28-day forecasts follow at
        // day(-42), day(-14) and day(14).
        model.addPeriodStart(day(-70));

        // inside a logged period: a warning, nothing logged
        ActivityController<CalendarDayActivity> day = openDay(day(-68));
        AppDriver.tap(day.get(), R.string.start_period);
        assertEquals(main.getString(R.string.start_period_within_period_warning), AppDriver.dialogMessage());
        // Closing the warning leaves the day screen open and logs nothing.
        AppDriver.tapDialog(R.string.close);
        assertFalse(day.get().isFinishing());
        assertFalse(model.isPeriodStart(day(-68)));

        // a forecast period that was never logged is offered for filling in
        day = openDay(day(-10));
        AppDriver.tap(day.get(), R.string.start_period);
        // Only the closing question of the message is fixed text, so only its end is checked.
        assertTrue(AppDriver.dialogMessage(), AppDriver.dialogMessage().endsWith("\n\nFill the days between with the forecast?"));
        AppDriver.tapDialog(R.string.yes);
        // Filling in adds the forecast start at day(-42) but not the one at day(-14), four days
        // before the new start.
        assertTrue(model.isPeriodStart(day(-42)));
        assertTrue(model.isPeriodStart(day(-10)));
        assertFalse(model.isPeriodStart(day(-14)));

        // a day to come needs a confirmation
        day = openDay(day(20));
        AppDriver.tap(day.get(), R.string.start_period);
        assertEquals(main.getString(R.string.start_period_in_future_warning), AppDriver.dialogMessage());
        // Declining the confirmation logs nothing.
        AppDriver.tapDialog(R.string.no);
        assertFalse(model.isPeriodStart(day(20)));

        // during a pregnancy the new period ends it the day before
        model.addPregnancy(new PregnancyPeriod(day(-5), null));
        day = openDay(today);
        AppDriver.tap(day.get(), R.string.start_period);
        // The start waits for a confirmation: nothing is logged until Yes is tapped.
        assertFalse(model.isPeriodStart(today));
        AppDriver.tapDialog(R.string.yes);
        assertTrue(model.isPeriodStart(today));
        // The pregnancy is ended the day before the new start and so is no longer ongoing.
        assertEquals(day(-1), model.getPregnancyPeriod(0).getEnd());
        assertFalse(model.hasOngoingPregnancy());

        // a day to come that runs into a logged period: a warning after the confirmation
        model.addPeriodStart(day(22));
        // A start at day(20) would run 4 days to day(23), into the period logged from day(22).
        day = openDay(day(20));
        AppDriver.tap(day.get(), R.string.start_period);
        // Yes answers the future-day confirmation; the overlap check only comes after it.
        AppDriver.tapDialog(R.string.yes);
        assertEquals(main.getString(R.string.start_period_within_period_warning), AppDriver.dialogMessage());
        assertFalse(model.isPeriodStart(day(20)));
    }

    @Test
    public void homeStartsEditsRemovesAndEndsThePeriod() {
        start();
        home();
        AppDriver.tap(main, R.string.start_period);
        // The Home button opens the period editor rather than logging the start itself.
        ActivityController<EditPeriodActivity> edit = AppDriver.next(main);
        pick(edit.get(), R.id.start_date, today);
        shadowOf(edit.get()).clickMenuItem(R.id.action_set);
        assertTrue(edit.get().isFinishing());
        // A start today with the profile's 4 days ends on day(3).
        assertEquals(day(3), model.getPeriodEnd(today));

        // today is a period day: the button edits the period
        resumeMain();
        home();
        AppDriver.tap(main, R.string.edit);
        edit = AppDriver.next(main);
        pick(edit.get(), R.id.start_date, day(-2));
        // The start moves to day(-2) and the end to day(2), so today is no longer a start.
        pick(edit.get(), R.id.end_date, day(2));
        shadowOf(edit.get()).clickMenuItem(R.id.action_set);
        assertFalse(model.isPeriodStart(today));
        assertEquals(day(2), model.getPeriodEnd(day(-2)));

        resumeMain();
        home();
        AppDriver.tap(main, R.string.edit);
        edit = AppDriver.next(main);
        // Removing the only period leaves none at all.
        AppDriver.tap(edit.get(), R.id.remove_button, 0);
        assertEquals(0, model.getPeriods().size());

        resumeMain();
        home();
        AppDriver.tap(main, R.string.start_period);
        edit = AppDriver.next(main);
        pick(edit.get(), R.id.start_date, day(-6));
        shadowOf(edit.get()).clickMenuItem(R.id.action_set);
        // day(-6) + 3 = day(-3): the period is over but recent, so Home's button now offers to end
        // it.
        assertEquals(day(-3), model.getPeriodEnd(day(-6)));

        // the period ended in the last days: the button ends it
        resumeMain();
        home();
        AppDriver.tap(main, R.string.end_period);
        edit = AppDriver.next(main);
        pick(edit.get(), R.id.end_date, day(-1));
        shadowOf(edit.get()).clickMenuItem(R.id.action_set);
        // Ending on day(-1) makes the period 6 days long.
        assertEquals(day(-1), model.getPeriodEnd(day(-6)));
    }

    @Test
    public void removeAllClearsEveryEntryOfTheDay() {
        start();
        ActivityController<CalendarDayActivity> day = openDay(day(-3));
        // Logging the start closes the day screen, so it is opened again for the note.
        AppDriver.tap(day.get(), R.string.start_period);
        day = openDay(day(-3));
        AppDriver.tap(day.get(), R.id.note_button, 0);
        ActivityController<NoteActivity> note = AppDriver.next(day.get());
        ((EditText) note.get().findViewById(R.id.note_edittext)).setText("cramps");
        shadowOf(note.get()).clickMenuItem(R.id.action_save_parameter);
        // Hands the note screen's result to the day screen, as Android does when it finishes.
        AppDriver.returnResult(note.get(), day.get());
        assertTrue(model.hasNote(day(-3)));

        day = openDay(day(-3));
        // One menu action, after a confirmation, clears the period start as well as the note.
        shadowOf(day.get()).clickMenuItem(R.id.action_remove_all_parameters);
        AppDriver.tapDialog(R.string.yes);
        assertTrue(day.get().isFinishing());
        assertFalse(model.hasNote(day(-3)));
        assertFalse(model.isPeriodStart(day(-3)));
        // The period went with its start, so none remain.
        assertEquals(0, model.getPeriods().size());
    }

    @Test
    public void cycleAndPeriodLengthsAndLutealPhaseAreSet() {
        start();
        // A start at day(-5) gives the forecasts checked at the end a point to count from.
        model.addPeriodStart(day(-5));
        tab(4);
        AppDriver.tap(main, R.string.cycle_period_length);
        ActivityController<CyclePeriodSettingListActivity> list = AppDriver.next(main);

        AppDriver.tap(list.get(), R.string.cycle_length);
        ActivityController<DecimalValueInputActivity> input = AppDriver.next(list.get());
        AppDriver.tap(input.get(), "+");
        // Each + adds a day: the default 28 becomes 30 after two taps.
        AppDriver.tap(input.get(), "+");
        shadowOf(input.get()).clickMenuItem(R.id.action_set);
        // Returns the value to the settings list, which keeps it on the profile.
        AppDriver.returnResult(input.get(), list.get());

        AppDriver.tap(list.get(), R.string.period_length);
        input = AppDriver.next(list.get());
        // Period length from 4 to 5 days.
        AppDriver.tap(input.get(), "+");
        shadowOf(input.get()).clickMenuItem(R.id.action_set);
        AppDriver.returnResult(input.get(), list.get());

        AppDriver.tap(list.get(), R.string.luteal_phase);
        input = AppDriver.next(list.get());
        // Luteal phase from 14 to 13 days.
        AppDriver.tap(input.get(), "-");
        shadowOf(input.get()).clickMenuItem(R.id.action_set);
        AppDriver.returnResult(input.get(), list.get());

        String shown = AppDriver.texts(list.get());
        assertTrue(shown, shown.contains("30 " + main.getString(R.string.day_abbrev)));
        AppDriver.assertOnScreen(list.get(), R.string.cycle_length, R.string.period_length, R.string.luteal_phase);
        assertEquals(30, model.getProfile().getCycleLength());
        // the next period comes 30 days after the start, for 5 days; ovulation 13 days before it
        assertTrue(model.isForecastPeriodStart(day(25)));
        // Five days from day(25) end on day(29).
        assertTrue(model.isPeriodEndDay(day(29)));
        // day(25) - 13 = day(12).
        assertTrue(model.isOvulationDay(day(12)));
    }

    @Test
    public void forecastMethodAdvancedUsesTheLoggedCycles() {
        start();
        // cycles of 31, 80 (unusually long) and 33 days
        model.addPeriodStart(day(-150));
        model.addPeriodStart(day(-119));
        model.addPeriodStart(day(-39));
        model.addPeriodStart(day(-6));
        // The default method uses the profile's 28 days from the last start: day(-6) + 28 =
        // day(22).
        assertTrue(model.isForecastPeriodStart(day(22)));

        tab(4);
        AppDriver.tap(main, R.string.cycle_period_length);
        ActivityController<CyclePeriodSettingListActivity> list = AppDriver.next(main);
        AppDriver.tap(list.get(), R.string.period_forecast_setting);
        ActivityController<ForecastSettingActivity> forecast = AppDriver.next(list.get());
        AppDriver.tap(forecast.get(), R.string.advanced_forecast);
        // Saving stores the advanced method on the profile; the cycle list then shows its name.
        shadowOf(forecast.get()).clickMenuItem(R.id.action_save);
        AppDriver.returnResult(forecast.get(), list.get());

        assertEquals(SubscriptionTier.ADVANCED, model.getProfile().getPeriodForecast());
        // The 80-day cycle, above this 50, is the one left out of the average below.
        assertEquals(50, model.getProfile().getPeriodIgnoreCycleLength());
        assertTrue(AppDriver.texts(list.get()).contains(main.getString(R.string.advanced_forecast)));
        // average of 31 and 33, the 80-day cycle left out
        assertEquals(32, model.getCycleLength());
        // day(-6) + 32 = day(26), so day(22) is no longer forecast.
        assertTrue(model.isForecastPeriodStart(day(26)));
        assertFalse(model.isPeriodPredicted(day(22)));
    }

    @Test
    public void pregnancyModeAddsEndsAndRemovesPregnancies() {
        start();
        // A start at day(-60) gives forecasts for the pregnancy to hold back; day(-60) + 3 × 28 =
        // day(24) is the one checked once it is gone.
        model.addPeriodStart(day(-60));
        tab(4);
        AppDriver.tap(main, R.string.pregnancy_mode);
        ActivityController<PregnancyModeActivity> mode = AppDriver.next(main);

        // Ticking the checkbox opens the editor for a new pregnancy.
        AppDriver.tap(mode.get(), R.id.i_am_pregnant_checkbox, 0);
        ActivityController<PregnancyEditActivity> edit = AppDriver.next(mode.get());
        pick(edit.get(), R.id.start_date_datepicker, day(-30));
        shadowOf(edit.get()).clickMenuItem(R.id.action_set);
        AppDriver.returnResult(edit.get(), mode.get());
        // An ongoing pregnancy reads as not finished on the mode screen.
        assertTrue(AppDriver.texts(mode.get()).contains(main.getString(R.string.not_finished)));
        assertTrue(model.hasOngoingPregnancy());
        assertFalse(model.isPeriodPredicted(day(28)));
        resumeMain();
        // Started 30 days ago, counting its first day as day 1: today is pregnancy day 31.
        assertTrue(home().contains(main.getString(R.string.pregnancy_day) + ": 31"));

        // unticking ends the pregnancy on the day chosen
        AppDriver.tap(mode.get(), R.id.i_am_pregnant_checkbox, 0);
        edit = AppDriver.next(mode.get());
        pick(edit.get(), R.id.end_date_datepicker, day(-2));
        shadowOf(edit.get()).clickMenuItem(R.id.action_set);
        AppDriver.returnResult(edit.get(), mode.get());
        assertEquals(day(-2), model.getPregnancyPeriod(0).getEnd());
        // A pregnancy with an end leaves the checkbox unticked.
        assertFalse(((CheckBox) mode.get().findViewById(R.id.i_am_pregnant_checkbox)).isChecked());

        // a second pregnancy that overlaps the first is refused
        AppDriver.tap(mode.get(), R.id.i_am_pregnant_checkbox, 0);
        edit = AppDriver.next(mode.get());
        // day(-10) lies within day(-30) to day(-2), so saving is refused with a dialog and the
        // editor stays open.
        pick(edit.get(), R.id.start_date_datepicker, day(-10));
        shadowOf(edit.get()).clickMenuItem(R.id.action_set);
        assertFalse(edit.get().isFinishing());
        assertEquals(main.getString(R.string.pregnancy_periods_intersect), AppDriver.dialogMessage());
        assertEquals(1, model.getPregnancyList().size());
        // Leaving with Up saves nothing: the list still holds one pregnancy.
        shadowOf(edit.get()).clickMenuItem(android.R.id.home);
        AppDriver.returnResult(edit.get(), mode.get());

        // the row opens the pregnancy, which is removed
        AppDriver.tap(mode.get(), AppUtil.formatDateLocaleDefault(main, day(-30)) + " - "
                + AppUtil.formatDateLocaleDefault(main, day(-2)));
        edit = AppDriver.next(mode.get());
        shadowOf(edit.get()).clickMenuItem(R.id.action_remove);
        AppDriver.returnResult(edit.get(), mode.get());
        assertEquals(0, model.getPregnancyList().size());
        // Without the pregnancy, the forecast at day(24) is back.
        assertTrue(model.isPeriodPredicted(day(24)));
    }

    @Test
    public void searchFindsANoteAndOpensItsDay() {
        start();
        ActivityController<CalendarDayActivity> day = openDay(day(-4));
        AppDriver.tap(day.get(), R.id.note_button, 0);
        ActivityController<NoteActivity> note = AppDriver.next(day.get());
        ((EditText) note.get().findViewById(R.id.note_edittext)).setText("Headache after the run");
        shadowOf(note.get()).clickMenuItem(R.id.action_save_parameter);

        shadowOf(main).clickMenuItem(R.id.action_search);
        ActivityController<SearchActivity> search = AppDriver.next(main);
        SearchView field = find(search.get().getWindow().getDecorView(), SearchView.class, null);
        // false updates the query without submitting it; the results follow the typed text.
        field.setQuery("run", false);
        AppDriver.idle();
        String found = main.getString(R.string.note) + ": Headache after the run";
        assertTrue(AppDriver.texts(search.get()).contains(found));
        // A word the note does not hold drops it from the results.
        field.setQuery("dizzy", false);
        AppDriver.idle();
        assertFalse(AppDriver.texts(search.get()).contains(found));

        // Matching ignores case: HEAD finds the note that holds Headache.
        field.setQuery("HEAD", false);
        AppDriver.idle();
        AppDriver.tap(search.get(), found);
        // Tapping a result finishes search and opens that day's screen, whose texts hold the date
        // in US style.
        assertTrue(search.get().isFinishing());
        ActivityController<CalendarDayActivity> opened = AppDriver.next(search.get());
        assertTrue(AppDriver.texts(opened.get()).contains(AppUtil.formatDateUsStyle(main, day(-4))));
    }
}
