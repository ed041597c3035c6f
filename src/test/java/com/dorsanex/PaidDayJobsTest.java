/*
 * Each test opens a DayDriver on a day and edits one paid-only row through its editor screen, then
 * saves. It then checks the model's stored value, the icon in the month view's cell, and the day
 * screen's icon or text. It removes the entry through the same editor and checks that the model
 * and cell are cleared. The note test also checks that its reminder alarm is scheduled in the
 * shadow AlarmManager and gone after removal.
 */
package com.dorsanex;

import static com.dorsanex.AppDriver.model;
import static com.dorsanex.DayDriver.press;
import static com.dorsanex.DayDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsanex.icons.CervicalMucusResources;
import com.dorsanex.icons.OvulationTestResources;
import com.dorsanex.icons.PregnancyTestResources;
import com.dorsanex.model2.MucusFertility;
import com.dorsanex.model2.PregnancyTestResult;
import com.dorsanex.model2.ReminderType;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TestResult;
import com.dorsanex.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/**
 * Group C, paid-only rows of the day screen: cervical mucus, ovulation and pregnancy tests with
 * their time, blood pressure, and a note's time and reminder; each saved, shown by the calendar
 * and the day screen, and removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PaidDayJobsTest {

    /**
     * JUnit makes a new instance for every test, so each test works on the day it started.
     */
    private final SimpleDate today = SimpleDate.now();

    @Before
    public void licenceServerUnreachable() {
        // Runs before each test, and so before the firstRun that every test begins with.
        AppDriver.refuseLicence();
    }

    @Test
    public void cervicalMucusIsSavedShownAndRemoved() {
        DayDriver days = new DayDriver(AppDriver.firstRun(), today);
        ActivityController<CervicalMucusActivity> editor = days.edit(R.string.cervical_mucus);
        // The fertile choice is found by its tag, the MucusFertility value itself, not by position
        // or label.
        editor.get().findViewById(R.id.cervical_mucus_layout).findViewWithTag(MucusFertility.FERTILE).performClick();
        days.save(editor);
        assertEquals(MucusFertility.FERTILE, model().getMucusType(today));
        // The calendar cell and the day strip use different drawables for the same mucus type, so
        // each is looked up with its own resource method.
        assertTrue(shows(days.cell(), CervicalMucusResources.getCalendarCervicalMucusRes(MucusFertility.FERTILE)));
        assertTrue(shows(days.strip(), CervicalMucusResources.getDayCervicalMucusRes(MucusFertility.FERTILE)));

        days.remove(days.edit(R.string.cervical_mucus));
        assertFalse(model().hasCervicalMucus(today));
        assertFalse(shows(days.cell(), CervicalMucusResources.getCalendarCervicalMucusRes(MucusFertility.FERTILE)));
    }

    @Test
    public void ovulationTestIsSavedWithItsTimeShownAndRemoved() {
        DayDriver days = new DayDriver(AppDriver.firstRun(), today);
        ActivityController<OvulationTestActivity> editor = days.edit(R.string.ovulation_test);
        AppDriver.tap(editor.get(), R.id.positive_radiobutton, 0);
        // 7:45 is stored as minutes since midnight: 7 × 60 + 45 = 465, the value
        // getOvulationTestValue returns below.
        ReminderJobsTest.setTime(editor.get(), R.id.time_button, 7, 45);
        days.save(editor);
        assertEquals(TestResult.POSITIVE, model().getOvulationTestResult(today));
        assertEquals(7 * 60 + 45, model().getOvulationTestValue(today));
        assertTrue(shows(days.cell(), OvulationTestResources.getOvulationTestRes(TestResult.POSITIVE)));
        CalendarDayActivity day = days.seen();
        assertTrue(shows(day.findViewById(R.id.date_info_layout), OvulationTestResources.getDayOvulationTestRes(TestResult.POSITIVE)));
        // The expected text uses the same formatTime call on the same minute count, so it matches
        // whatever clock format the locale uses.
        assertTrue(AppDriver.texts(day).contains(AppUtil.formatTime(day, 7 * 60 + 45)));

        days.remove(days.edit(R.string.ovulation_test));
        assertFalse(model().hasOvulationTest(today));
        assertFalse(shows(days.cell(), OvulationTestResources.getOvulationTestRes(TestResult.POSITIVE)));
    }

    @Test
    public void pregnancyTestIsSavedWithItsTimeShownAndRemoved() {
        DayDriver days = new DayDriver(AppDriver.firstRun(), today);
        ActivityController<PregnancyTestActivity> editor = days.edit(R.string.pregnancy_test);
        AppDriver.tap(editor.get(), R.id.negative_radiobutton, 0);
        // 6:30 is stored as 6 × 60 + 30 = 390 minutes.
        ReminderJobsTest.setTime(editor.get(), R.id.time_button, 6, 30);
        days.save(editor);
        assertEquals(PregnancyTestResult.NEGATIVE, model().getPregnancyTestResult(today));
        assertEquals(6 * 60 + 30, model().getPregnancyTestValue(today));
        assertTrue(shows(days.cell(), PregnancyTestResources.getPregnancyTestRes(PregnancyTestResult.NEGATIVE)));
        CalendarDayActivity day = days.seen();
        assertTrue(shows(day.findViewById(R.id.date_info_layout), PregnancyTestResources.getDayPregnancyTestRes(PregnancyTestResult.NEGATIVE)));
        assertTrue(AppDriver.texts(day).contains(AppUtil.formatTime(day, 6 * 60 + 30)));

        days.remove(days.edit(R.string.pregnancy_test));
        assertFalse(model().hasPregnancyTest(today));
        assertFalse(shows(days.cell(), PregnancyTestResources.getPregnancyTestRes(PregnancyTestResult.NEGATIVE)));
    }

    @Test
    public void bloodPressureIsSavedShownAndRemoved() {
        DayDriver days = new DayDriver(AppDriver.firstRun(), today);
        ActivityController<BloodPressureActivity> editor = days.edit(R.string.blood_pressure);
        // The expected 121/79/70 below is what the editor holds after one "+" on systolic and one
        // "-" on diastolic; the third value is left untouched.
        press(editor.get().findViewById(R.id.systolic_editview), "+");
        press(editor.get().findViewById(R.id.diastolic_editview), "-");
        days.save(editor);
        assertEquals("121/79/70", model().getBloodPressureValue(today).format());
        assertTrue(shows(days.cell(), CyleviaResourceIds.calendar_blood_pressure));
        assertTrue(AppDriver.texts(days.seen()).contains("121/79/70"));

        days.remove(days.edit(R.string.blood_pressure));
        assertFalse(model().hasBloodPressure(today));
        assertFalse(shows(days.cell(), CyleviaResourceIds.calendar_blood_pressure));
    }

    /** Paid: a note for tomorrow with its time and a reminder, which is scheduled and kept. */
    @Test
    public void noteWithTimeAndReminderIsSavedShownAndRemoved() {
        // Tomorrow is used so that the reminder time, 8:45, lies after now at whatever hour the
        // test runs.
        SimpleDate tomorrow = today.plusDays(1);
        DayDriver days = new DayDriver(AppDriver.firstRun(), tomorrow);
        ActivityController<NoteActivity> editor = days.edit(R.string.note);
        ((EditText) editor.get().findViewById(R.id.note_edittext)).setText("Scan");
        ReminderJobsTest.setTime(editor.get(), R.id.event_time_button, 9, 0);
        AppDriver.tap(editor.get(), R.id.reminder_button, 0);
        // The dialog row is found by the same label resource the app uses for BEFORE_15_MINUTES.
        AppDriver.tapDialog(AppUtil.getReminderLabelResId(ReminderType.BEFORE_15_MINUTES));
        days.save(editor);
        assertEquals(ReminderType.BEFORE_15_MINUTES, model().getNoteReminder(tomorrow));
        assertEquals(9 * 60, model().getNoteTime(tomorrow));
        assertTrue(shows(days.cell(), CyleviaResourceIds.calendar_note_reminder));
        CalendarDayActivity day = days.seen();
        assertTrue(AppDriver.texts(day).contains(AppUtil.formatTime(day, 9 * 60) + " Scan"));
        // 9:00 minus the 15 minutes of BEFORE_15_MINUTES gives 8:45 on tomorrow's date, the
        // trigger time looked for.
        Calendar alarm = tomorrow.toCalendarAt(8, 45);
        assertTrue(alarmAt(alarm.getTimeInMillis()));

        editor = days.edit(R.string.note);
        // The reopened editor must show the saved reminder's label on its button.
        assertEquals(editor.get().getString(AppUtil.getReminderLabelResId(ReminderType.BEFORE_15_MINUTES)),
                ((TextView) editor.get().findViewById(R.id.reminder_button)).getText().toString());
        days.remove(editor);
        assertFalse(model().hasNote(tomorrow));
        assertFalse(shows(days.cell(), CyleviaResourceIds.calendar_note_reminder));
        // No alarm is left at 8:45 after removal, so removing the note also takes its reminder
        // away.
        assertFalse(alarmAt(alarm.getTimeInMillis()));
    }

    /**
     * Scans every alarm the shadow AlarmManager holds for an exact trigger time in milliseconds;
     * any alarm at that time counts, whatever it is for.
     */
    private static boolean alarmAt(long millis) {
        AlarmManager alarms = (AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.triggerAtTime == millis) {
                return true;
            }
        }
        return false;
    }
}
