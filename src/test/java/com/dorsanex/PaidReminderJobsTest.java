/*
 * Walks the paid note flow step by step. It opens tomorrow from the main screen and opens the note
 * editor, then types the text and sets 10:30. It picks the one-hour reminder from the dialog's
 * list and saves from the menu. It then takes the alarm scheduled for the note reminder screen and
 * checks that it triggers at 9:30 tomorrow. Finally it fires the alarm through ReminderJobsTest
 * and compares the posted text with the app name, date, time and note.
 */
package com.dorsanex;

import static com.dorsanex.ReminderJobsTest.alarm;
import static com.dorsanex.ReminderJobsTest.fire;
import static com.dorsanex.ReminderJobsTest.name;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dorsanex.model2.ReminderType;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/** Paid: a note with a time and a reminder arms an alarm before the time, which posts the note. */
@RunWith(RobolectricTestRunner.class)
public class PaidReminderJobsTest {

    @Test
    public void noteReminderPostsTheNoteAnHourBeforeItsTime() {
        AppDriver.refuseLicence();
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        SimpleDate tomorrow = SimpleDate.today().plusDays(1);
        main.get().onDayClick(tomorrow);
        CalendarDayActivity day = AppDriver.<CalendarDayActivity>next(main.get()).get();
        AppDriver.tap(day, R.id.note_button, 0);
        NoteActivity note = AppDriver.<NoteActivity>next(day).get();
        ((EditText) note.findViewById(R.id.note_edittext)).setText("Dentist");
        ReminderJobsTest.setTime(note, R.id.event_time_button, 10, 30);
        AppDriver.tap(note, R.id.reminder_button, 0);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The list position is BEFORE_1_HOUR's index plus one, so the reminder types start at the
        // dialog's second row.
        int hourBefore = ReminderType.BEFORE_1_HOUR.getIndex() + 1;
        // performItemClick needs a view for the row, so one is built from the adapter; the
        // position is also passed as the id.
        choices.performItemClick(choices.getAdapter().getView(hourBefore, null, choices), hourBefore, hourBefore);
        shadowOf(note).clickMenuItem(R.id.action_save_parameter);
        AppDriver.idle();

        ScheduledAlarm alarm = alarm(Screen.NOTE_REMINDER_NOTIFICATION);
        // 10:30 minus one hour gives 9:30 on tomorrow's date.
        assertEquals(tomorrow.toCalendarAt(9, 30).getTimeInMillis(), alarm.triggerAtTime);
        // The posted text is the app name, tomorrow's date, 10 × 60 + 30 = 630 minutes formatted
        // as a time, and the note.
        assertEquals(name() + ": " + AppUtil.formatDateLocaleDefault(note, tomorrow) + " "
                + AppUtil.formatTime(note, 10 * 60 + 30) + " Dentist", fire(alarm));
    }
}
