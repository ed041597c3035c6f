/*
 * Drives each reminder screen the way a user does: settings tab 4, then Reminders, tick the
 * reminder, pick a time and message through the time, date or message input screens, then save.
 * Each test finds the armed alarm in Robolectric's AlarmManager by its intent action and checks
 * that it triggers at the next hour:minute. It then fires the alarm and reads the text of the
 * first notification posted, which starts with the calendar name. The list field carries the
 * Reminders list controller from openList to reopen, so openList has to run first.
 * ReminderRulesTest imports the static helpers.
 */
package com.dorsanex;

import static com.dorsanex.AppDriver.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.dorsanex.model2.EventType;
import com.dorsanex.model2.SettingsItem;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.util.AppUtil;
import com.cylevia.MultivitaminPillNotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

/** The reminders of settings → Reminders: each one saved on the profile arms its alarm, which posts. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

    /**
     * Set by openList and read by reopen and the weight test; it is null until openList runs, so
     * calling reopen earlier throws NullPointerException.
     */
    private ActivityController<NotificationListActivity> list;

    @Test
    public void periodReminderPostsTheDayBeforeTheForecastPeriod() {
        MenstruationNotificationActivity screen = open(EventType.MENSTRUATION);
        // Records a period start 27 days back so the rule has a forecast to count from; the fired
        // alarm is expected to post today.
        model().addPeriodStart(SimpleDate.today().plusDays(-27));
        AppDriver.tap(screen, R.id.notification_checkbox, 0);
        setTime(screen, R.id.notification_time_button, 21, 30);
        setText(screen, R.id.messageTextSetButton, "Pads in the bag");
        save(screen);

        // next(21, 30) is today at 21:30 if that time is still ahead, otherwise tomorrow at 21:30;
        // the app must compute the same trigger time.
        assertEquals(next(21, 30), alarm(Screen.MENSTRUATION_NOTIFICATION).triggerAtTime);
        // The expected text is the calendar name from R.string.my_calendar, a colon and a space,
        // then the message set above.
        assertEquals(name() + ": Pads in the bag", fire(Screen.MENSTRUATION_NOTIFICATION));
    }

    @Test
    public void ovulationReminderPostsOnTheForecastOvulationDay() {
        OvulationNotificationActivity screen = open(EventType.OVULATION);
        // A start 14 days back is what the test relies on to make today the forecast ovulation
        // day.
        model().addPeriodStart(SimpleDate.today().plusDays(-14));
        AppDriver.tap(screen, R.id.notification_checkbox, 0);
        setTime(screen, R.id.notification_time_button, 7, 5);
        setText(screen, R.id.messageTextSetButton, "Fertile today");
        save(screen);

        assertEquals(next(7, 5), alarm(Screen.OVULATION_NOTIFICATION).triggerAtTime);
        assertEquals(name() + ": Fertile today", fire(Screen.OVULATION_NOTIFICATION));
    }

    @Test
    public void dailyPillReminderPostsEveryDay() {
        ContraceptivePillNotificationActivity screen = open(EventType.CONTRACEPTIVE_PILL);
        // The pill screen has separate daily and periodic checkboxes, and each has its own time
        // button.
        AppDriver.tap(screen, R.id.daily_checkbox, 0);
        setTime(screen, R.id.daily_notification_time_button, 22, 0);
        setText(screen, R.id.messageTextSetButton, "Pill!");
        save(screen);

        assertEquals(next(22, 0), alarm(Screen.CONTRACEPTIVE_PILL_NOTIFICATION).triggerAtTime);
        assertEquals(name() + ": Pill!", fire(Screen.CONTRACEPTIVE_PILL_NOTIFICATION));
    }

    @Test
    public void periodicPillPlanRemindsOnTakeDaysAndBeforeTheNextPack() {
        ContraceptivePillNotificationActivity screen = open(EventType.CONTRACEPTIVE_PILL);
        AppDriver.tap(screen, R.id.periodic_checkbox, 0);
        setTime(screen, R.id.periodic_notification_time_button, 8, 15);
        // No message is set here, so the expected text falls back to
        // R.string.take_contraceptive_pill.
        save(screen);

        assertEquals(next(8, 15), alarm(Screen.CONTRACEPTIVE_PILL_NOTIFICATION).triggerAtTime);
        // The periodic plan also arms a second alarm under its own action; this test checks only
        // that it exists.
        assertNotNull(alarm(Screen.CONTRACEPTIVE_PILL_BEFORE_NOTIFICATION));
        assertEquals(name() + ": " + AppDriver.app().getString(R.string.take_contraceptive_pill),
                fire(Screen.CONTRACEPTIVE_PILL_NOTIFICATION));
    }

    @Test
    public void nuvaringReminderPostsOnTheInsertionDay() {
        NuvaringNotificationActivity screen = open(EventType.NUVARING);
        AppDriver.tap(screen, R.id.notification_checkbox, 0);
        setTime(screen, R.id.notification_time_button, 9, 0);
        // The ring and injection screens take their message through definedMessageTextSetButton,
        // not messageTextSetButton.
        setText(screen, R.id.definedMessageTextSetButton, "New ring");
        save(screen);

        assertEquals(next(9, 0), alarm(Screen.NUVARING_NOTIFICATION).triggerAtTime);
        assertEquals(name() + ": New ring", fire(Screen.NUVARING_NOTIFICATION));
    }

    @Test
    public void patchReminderPostsOnThePatchOnDay() {
        ContraceptivePatchNotificationActivity screen = open(EventType.CONTRACEPTIVE_PATCH);
        AppDriver.tap(screen, R.id.patch_checkbox, 0);
        setTime(screen, R.id.notification_time_button, 9, 0);
        setText(screen, R.id.messageOnTextSetButton, "Patch on");
        save(screen);

        assertEquals(next(9, 0), alarm(Screen.CONTRACEPTIVE_PATCH_NOTIFICATION).triggerAtTime);
        assertEquals(name() + ": Patch on", fire(Screen.CONTRACEPTIVE_PATCH_NOTIFICATION));
    }

    @Test
    public void depoProveraReminderPostsOnTheInjectionDay() {
        DepoProveraNotificationActivity screen = open(EventType.DEPO_INJECTION);
        AppDriver.tap(screen, R.id.depo_checkbox, 0);
        setTime(screen, R.id.notification_time_button, 10, 45);
        setText(screen, R.id.definedMessageTextSetButton, "Injection");
        save(screen);

        assertEquals(next(10, 45), alarm(Screen.DEPO_PROVERA_NOTIFICATION).triggerAtTime);
        assertEquals(name() + ": Injection", fire(Screen.DEPO_PROVERA_NOTIFICATION));
    }

    @Test
    public void iudReminderPostsTheRemovalAfterItsYears() {
        IUDNotificationActivity screen = open(EventType.IUD);
        AppDriver.tap(screen, R.id.iud_checkbox, 0);
        // The insertion date, one year back, goes in through the date input screen.
        setDate(screen, R.id.startdate_datepicker, SimpleDate.today().plusYears(-1));
        setTime(screen, R.id.notification_time_button, 18, 0);
        setText(screen, R.id.removeMessageTextSetButton, "IUD out");
        save(screen);

        assertEquals(next(18, 0), alarm(Screen.IUD_NOTIFICATION).triggerAtTime);
        assertEquals(name() + ": IUD out", fire(Screen.IUD_NOTIFICATION));
    }

    @Test
    public void breastSelfExamReminderPostsDaysAfterTheCycleStart() {
        BreastSelfExamNotificationActivity screen = open(EventType.BREAST_SELF_EXAM);
        // A start 7 days back gives the self-exam rule a cycle start to count its days from.
        model().addPeriodStart(SimpleDate.today().plusDays(-7));
        AppDriver.tap(screen, R.id.notification_checkbox, 0);
        setTime(screen, R.id.notification_time_button, 20, 0);
        setText(screen, R.id.messageTextSetButton, "Self-exam");
        save(screen);

        assertEquals(next(20, 0), alarm(Screen.BREAST_SELF_EXAM_NOTIFICATION).triggerAtTime);
        assertEquals(name() + ": Self-exam", fire(Screen.BREAST_SELF_EXAM_NOTIFICATION));
    }

    @Test
    public void weightReminderPostsAndTheListShowsIt() {
        openList();
        // tapItem with an EventType taps that reminder's row; forResult then runs the lambda on
        // the activity the tap started and hands its result back to the list.
        AppDriver.tapItem(list.get(), EventType.WEIGHT);
        AppDriver.<WeightNotificationActivity>forResult(list.get(), screen -> {
            // The weight screen has no time button, so setInlineTime ticks its checkbox and sets
            // its own TimePicker.
            setInlineTime(screen, 6, 40);
            save(screen);
        });

        assertEquals(next(6, 40), alarm(Screen.WEIGHT_NOTIFICATION).triggerAtTime);
        assertEquals(name() + ": " + AppDriver.app().getString(R.string.please_enter_your_weight),
                fire(Screen.WEIGHT_NOTIFICATION));
        // Reopening reads the saved profile back, so the checkbox is ticked only if the save
        // stored the reminder.
        WeightNotificationActivity again = reopen(EventType.WEIGHT);
        assertTrue(((CheckBox) again.findViewById(R.id.notification_checkbox)).isChecked());
        // formatTime takes minutes after midnight: 6 * 60 + 40 = 400 stands for 06:40, the time
        // the list row must show.
        assertTrue(AppDriver.texts(list.get()).contains(AppUtil.formatTime(again, 6 * 60 + 40)));
    }

    @Test
    public void temperatureReminderPosts() {
        BmtNotificationActivity screen = open(EventType.BMT);
        setInlineTime(screen, 6, 30);
        save(screen);

        assertEquals(next(6, 30), alarm(Screen.BMT_NOTIFICATION).triggerAtTime);
        assertEquals(name() + ": " + AppDriver.app().getString(R.string.please_enter_your_temperature),
                fire(Screen.BMT_NOTIFICATION));
    }

    @Test
    public void multivitaminReminderPosts() {
        MultivitaminPillNotificationActivity screen = open(EventType.MULTIVITAMIN_PILL);
        setInlineTime(screen, 12, 0);
        // This screen saves through the action_set menu item, not action_save, so the save helper
        // cannot be used here.
        shadowOf(screen).clickMenuItem(R.id.action_set);
        AppDriver.idle();

        assertEquals(next(12, 0), alarm(Screen.MULTIVITAMIN_PILL_NOTIFICATION).triggerAtTime);
        assertEquals(name() + ": " + AppDriver.app().getString(R.string.take_multivitamin_pill),
                fire(Screen.MULTIVITAMIN_PILL_NOTIFICATION));
    }

    @Test
    public void appUseReminderComesADayAfterTheUserLeftTheApp() {
        // Leaving the app arms the app-use reminder only while the process lifecycle runs; the
        // finally block ends it even when an assertion fails.
        AppDriver.startProcessLifecycle();
        try {
            ActivityController<MainMDActivity> main = AppDriver.firstRun();
            // Clearing the alarms armed during the first run ensures that the alarm found next
            // comes from leaving the app.
            alarmManager().cancelAll();
            // The expected time is read before leaving; if the minute changes during the call, the
            // second read in the check below covers the later minute.
            long left = tomorrowAtThisMinute();
            AppDriver.leaveAndComeBack(main);
            ScheduledAlarm a = alarm(Screen.APP_USE_REMINDER_NOTIFICATION);
            assertNotNull("leaving the app arms the reminder", a);
            assertTrue(a.triggerAtTime == left || a.triggerAtTime == tomorrowAtThisMinute());
            assertEquals(AppDriver.app().getString(R.string.reminder_to_use_app), fire(a));
        } finally {
            AppDriver.endProcessLifecycle();
        }
    }

    /**
     * Now plus one day, with seconds and milliseconds zeroed; for example, 14:07:45.300 today
     * gives 14:07:00.000 tomorrow.
     */
    private static long tomorrowAtThisMinute() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void rebootArmsTheRemindersAgain() {
        BmtNotificationActivity screen = open(EventType.BMT);
        setInlineTime(screen, 6, 30);
        save(screen);
        // Dropping every alarm stands for what a reboot clears; the boot broadcast must then arm
        // both the temperature and app-use reminders again.
        alarmManager().cancelAll();
        assertNull(alarm(Screen.BMT_NOTIFICATION));

        // setPackage limits the broadcast to this app's own receivers.
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(AppDriver.app().getPackageName()));
        AppDriver.idle();
        assertEquals(next(6, 30), alarm(Screen.BMT_NOTIFICATION).triggerAtTime);
        assertNotNull(alarm(Screen.APP_USE_REMINDER_NOTIFICATION));
    }

    // ---------------------------------------------------------------------------------------

    /** The first run, then settings → Reminders → the reminder's screen. */
    private <T extends Activity> T open(EventType type) {
        // openList leaves the list controller in the field, where reopen reads it.
        openList();
        return reopen(type);
    }

    private void openList() {
        // Each call begins with a fresh first run of the main screen.
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        AppDriver.showTab(main.get(), 4);
        AppDriver.tapItem(main.get(), SettingsItem.NOTIFICATION);
        list = AppDriver.next(main.get());
    }

    /** Taps the reminder in the Reminders list and opens its screen. */
    private <T extends Activity> T reopen(EventType type) {
        AppDriver.tapItem(list.get(), type);
        return AppDriver.<T>next(list.get()).get();
    }

    /**
     * The prefix of each expected notification text for the default profile.
     */
    static String name() {
        return AppDriver.app().getString(R.string.my_calendar);
    }

    /**
     * Taps the time button, then fills the TimeInputActivity the tap opened and confirms it with
     * action_set; forResult hands the result back to screen.
     */
    static void setTime(Activity screen, int button, int hour, int minute) {
        AppDriver.tap(screen, button, 0);
        AppDriver.<TimeInputActivity>forResult(screen, input -> {
            TimePicker picker = input.findViewById(R.id.timepicker);
            picker.setHour(hour);
            picker.setMinute(minute);
            shadowOf(input).clickMenuItem(R.id.action_set);
        });
    }

    static void setDate(Activity screen, int button, SimpleDate date) {
        // DatePicker.updateDate takes a month counted from 0; the SimpleDate month is passed
        // unchanged.
        AppDriver.tap(screen, button, 0);
        AppDriver.<CalendarDateInputActivity>forResult(screen, input -> {
            ((DatePicker) input.findViewById(R.id.datepicker)).updateDate(date.getYear(), date.getMonth(), date.getDay());
            shadowOf(input).clickMenuItem(R.id.action_set);
        });
    }

    /** Ticks the reminder on and sets the time on the screen's own time picker. */
    static void setInlineTime(Activity screen, int hour, int minute) {
        // Unlike setTime, no input screen opens; the picker on the reminder screen itself is set
        // directly.
        AppDriver.tap(screen, R.id.notification_checkbox, 0);
        TimePicker picker = screen.findViewById(R.id.notification_time_timepicker);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    static void setText(Activity screen, int button, String text) {
        AppDriver.tap(screen, button, 0);
        AppDriver.<MessageTextInputActivity>forResult(screen, input -> {
            // performClick runs the checkbox's click handling as a user tap would, before the text
            // is typed.
            input.findViewById(R.id.own_message_text_checkbox).performClick();
            ((EditText) input.findViewById(R.id.own_message_text)).setText(text);
            shadowOf(input).clickMenuItem(R.id.action_set);
        });
    }

    static void save(Activity screen) {
        // clickMenuItem dispatches the save item to the activity; idle then runs the posted work,
        // so the alarms are armed before the caller inspects them.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        AppDriver.idle();
    }

    static AlarmManager alarmManager() {
        return (AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE);
    }

    /** The armed alarm of a reminder kind, null when none is armed. */
    static ScheduledAlarm alarm(Screen action) {
        // A profile id of -1 matches any profile.
        return alarm(action, -1);
    }

    /** The armed alarm of a reminder kind of one profile (any profile for -1), null when none. */
    static ScheduledAlarm alarm(Screen action, long profileId) {
        // The first matching alarm wins; when several profiles arm the same kind, pass a profile
        // id to pick one.
        for (ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
            // getSavedIntent reads the Intent held in the alarm's PendingIntent; its action names
            // the reminder kind and its data URI carries the profile id.
            Intent intent = shadowOf(a.operation).getSavedIntent();
            if (action.actionName(AppDriver.app()).equals(intent.getAction())
                    && (profileId < 0 || ContentUris.parseId(intent.getData()) == profileId)) {
                return a;
            }
        }
        return null;
    }

    /** The next time the clock shows hour:minute. */
    static long next(int hour, int minute) {
        // Example: at 10:00, next(9, 0) gives 09:00 tomorrow and next(11, 0) gives 11:00 today; an
        // exact match with now also moves to tomorrow because of the <= test.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= System.currentTimeMillis()) {
            c.add(Calendar.DATE, 1);
        }
        return c.getTimeInMillis();
    }

    /** Fires the reminder's alarm; the text of the notification it posted, null when none. */
    static String fire(Screen action) {
        return fire(alarm(action));
    }

    static String fire(ScheduledAlarm a) {
        assertNotNull("no alarm armed", a);
        NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing earlier notifications makes the first notification in the list the one this
        // alarm posted.
        nm.cancelAll();
        // fireAlarm sends the alarm's PendingIntent; idle lets the receiver post before the list
        // is read.
        shadowOf(alarmManager()).fireAlarm(a);
        AppDriver.idle();
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Only the first notification's EXTRA_TEXT is read; String.valueOf turns a missing text
        // into the string "null", unlike the real null returned when nothing was posted.
        return all.isEmpty() ? null : String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
