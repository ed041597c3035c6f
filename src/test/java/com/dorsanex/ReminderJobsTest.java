package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.EventType;
import com.dorsanex.model2.SettingsItem;
import com.dorsanex.model2.SimpleDate;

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

    private ActivityController<MainMDActivity> main;

    @Test
    public void periodReminderPostsTheDayBeforeTheForecastPeriod() {
        MenstruationNotificationActivity screen = open(EventType.MENSTRUATION);
        model().addPeriodStart(SimpleDate.today().plusDays(-27));
        AppDriver.tap(screen, R.id.notification_checkbox, 0);
        setTime(screen, R.id.notification_time_button, 21, 30);
        setText(screen, R.id.messageTextSetButton, "Pads in the bag");
        save(screen);

        assertEquals(next(21, 30), alarm(Screen.MENSTRUATION_NOTIFICATION).triggerAtTime);
        assertEquals(name() + ": Pads in the bag", fire(Screen.MENSTRUATION_NOTIFICATION));
    }

    // ---------------------------------------------------------------------------------------

    /** The first run, then settings → Reminders → the reminder's screen. */
    private <T extends Activity> T open(EventType type) {
        main = AppDriver.firstRun();
        AppDriver.showTab(main.get(), 4);
        AppDriver.tapItem(main.get(), SettingsItem.NOTIFICATION);
        NotificationListActivity list = AppDriver.<NotificationListActivity>next(main.get()).get();
        AppDriver.tapItem(list, type);
        return AppDriver.<T>next(list).get();
    }

    static CalendarModel model() {
        return ((MainApplication) AppDriver.app()).getDataStore();
    }

    static String name() {
        return AppDriver.app().getString(R.string.my_calendar);
    }

    static void setTime(Activity screen, int button, int hour, int minute) {
        AppDriver.tap(screen, button, 0);
        AppDriver.<TimeInputActivity>forResult(screen, input -> {
            TimePicker picker = input.findViewById(R.id.timepicker);
            picker.setHour(hour);
            picker.setMinute(minute);
            shadowOf(input).clickMenuItem(R.id.action_set);
        });
    }

    static void setText(Activity screen, int button, String text) {
        AppDriver.tap(screen, button, 0);
        AppDriver.<MessageTextInputActivity>forResult(screen, input -> {
            input.findViewById(R.id.own_message_text_checkbox).performClick();
            ((EditText) input.findViewById(R.id.own_message_text)).setText(text);
            shadowOf(input).clickMenuItem(R.id.action_set);
        });
    }

    static void save(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_save);
        AppDriver.idle();
    }

    static AlarmManager alarmManager() {
        return (AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE);
    }

    /** The armed alarm of a reminder kind, null when none is armed. */
    static ScheduledAlarm alarm(Screen action) {
        for (ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (action.actionName(AppDriver.app()).equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /** The next time the clock shows hour:minute. */
    static long next(int hour, int minute) {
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
        ScheduledAlarm a = alarm(action);
        assertNotNull("no alarm armed for " + action, a);
        NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(nm).getAllNotifications().size();
        shadowOf(alarmManager()).fireAlarm(a);
        AppDriver.idle();
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.size() == before ? null : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
