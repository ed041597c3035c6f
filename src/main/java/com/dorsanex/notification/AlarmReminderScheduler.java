/*
 * Schedules and cancels reminder alarms through the system AlarmManager for ReminderStore callers.
 * Both addReminder and removeReminder build their PendingIntent with createPendingIntent, so a
 * cancel only hits an earlier alarm when the entry yields the same target, action and data URI
 * again; intent extras play no part in that match. The action comes from the entry's category, and
 * the data URI comes from getNoteUri or getProfileUri on top of the edition-dependent root from
 * getBaseUri. On Android O and later the alarm fires a broadcast receiver, and on earlier versions
 * it starts a service.
 */
package com.dorsanex.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.dorsanex.Screen;
import com.dorsanex.model.ReminderStore;
import com.dorsanex.model2.EventType;
import com.dorsanex.model2.LogEntry;
import com.dorsanex.model2.ReminderInterval;
import com.dorsanex.util.AppInfo;

public class AlarmReminderScheduler implements ReminderStore {

    private AlarmManager alarmManager;
    private Context context;

    public AlarmReminderScheduler(Context context) {
        this.context = context;
        // The AlarmManager is looked up from the application context, while the context passed in
        // is kept for building intents and URIs.
        alarmManager = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Checks the pro edition first, then the basic edition, and returns null when neither check
     * matches; both URI builders below concatenate this root with their path segment.
     */
    public static String getBaseUri(final Context context) {
        if (AppInfo.isProEdition(context)) {
            return "content://com.womanlogpro/";
        } else if (AppInfo.isBasicEdition(context)) {
            return "content://com.cylevia/";
        }
        return null;
    }

    /**
     * Appends the value as the last path segment, so 42 gives the root followed by note/42;
     * createPendingIntent passes the entry's owner id here for note reminders.
     */
    public static Uri getNoteUri(Context context, long date) {
        return ContentUris.withAppendedId(Uri.parse(AlarmReminderScheduler.getBaseUri(context) + "note/"), date);
    }

    private PendingIntent createPendingIntent(LogEntry event) {
        // Before Android O the alarm starts NotificationService directly; from O on it targets
        // NotificationBroadcastReceiver, and the PendingIntent factory at the end must follow the
        // same version split.
        Intent intent = new Intent(context, NotificationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(context, NotificationBroadcastReceiver.class);
        }

        // Each handled category maps to the notification action name of its matching Screen entry.
        String intentAction = null;
        if (event.getCategory() == EventType.BREAST_SELF_EXAM) {
            intentAction = Screen.BREAST_SELF_EXAM_NOTIFICATION.actionName(context);
        } else if (event.getCategory() == EventType.CONTRACEPTIVE_PILL) {
            intentAction = Screen.CONTRACEPTIVE_PILL_NOTIFICATION.actionName(context);
        } else if (event.getCategory() == EventType.CONTRACEPTIVE_PILL_BEFORE) {
            intentAction = Screen.CONTRACEPTIVE_PILL_BEFORE_NOTIFICATION.actionName(context);
        } else if (event.getCategory() == EventType.MENSTRUATION) {
            intentAction = Screen.MENSTRUATION_NOTIFICATION.actionName(context);
        } else if (event.getCategory() == EventType.MULTIVITAMIN_PILL) {
            intentAction = Screen.MULTIVITAMIN_PILL_NOTIFICATION.actionName(context);
        } else if (event.getCategory() == EventType.WEIGHT) {
            intentAction = Screen.WEIGHT_NOTIFICATION.actionName(context);
        } else if (event.getCategory() == EventType.BMT) {
            intentAction = Screen.BMT_NOTIFICATION.actionName(context);
        } else if (event.getCategory() == EventType.NOTE_REMAINDER) {
            intentAction = Screen.NOTE_REMINDER_NOTIFICATION.actionName(context);
        } else if (event.getCategory() == EventType.NUVARING) {
            intentAction = Screen.NUVARING_NOTIFICATION.actionName(context);
        } else if (event.getCategory() == EventType.OVULATION) {
            intentAction = Screen.OVULATION_NOTIFICATION.actionName(context);
        } else if (event.getCategory() == EventType.APP_USE_REMINDER) {
            intentAction = Screen.APP_USE_REMINDER_NOTIFICATION.actionName(context);
        } else if (event.getCategory() == EventType.DEPO_INJECTION) {
            intentAction = Screen.DEPO_PROVERA_NOTIFICATION.actionName(context);
        } else if (event.getCategory() == EventType.CONTRACEPTIVE_PATCH) {
            intentAction = Screen.CONTRACEPTIVE_PATCH_NOTIFICATION.actionName(context);
        } else if (event.getCategory() == EventType.IUD) {
            intentAction = Screen.IUD_NOTIFICATION.actionName(context);
        } else if (event.getCategory() == EventType.INBOX_MESSAGE) {
            intentAction = Screen.INBOX_MESSAGE_NOTIFICATION.actionName(context);
        } else if (event.getCategory() == EventType.NEW_ARTICLE) {
            intentAction = Screen.NEW_ARTICLE_NOTIFICATION.actionName(context);
        }
        Log.d("ans", "action = " + intentAction.toString());
        intent.setAction(intentAction);
        intent.putExtra("event_type", event.getCategory().name());
        // Note reminders carry a note URI, app-use reminders carry no data, and the other
        // categories get a profile URI only when the owner id is non-zero. Because data takes part
        // in intent matching, two entries of one category with different owner ids get separate
        // alarms, while equal ids replace each other.
        if (event.getCategory() == EventType.NOTE_REMAINDER) {
            intent.setData(getNoteUri(context, event.getOwnerId()));
        } else if (event.getCategory() != EventType.APP_USE_REMINDER) {
            if (event.getOwnerId() != 0)
                intent.setData(getProfileUri(context, event.getOwnerId()));
        }
        // Every entry uses request code 0, so together with FLAG_UPDATE_CURRENT an equal intent
        // reuses the existing PendingIntent and only refreshes its event_type extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getService(context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Same shape as getNoteUri with a profile segment, so 1700 gives the root followed by
     * profile/1700.
     */
    public static Uri getProfileUri(Context context, long timestamp) {
        return ContentUris.withAppendedId(Uri.parse(AlarmReminderScheduler.getBaseUri(context) + "profile/"), timestamp);
    }

    @Override
    public void addReminder(LogEntry event) {
        PendingIntent pendingIntent = createPendingIntent(event);

        Log.d("ans", "scheduleNotification");
        // Only the DAILY and ONCE levels schedule anything; any other interval returns without
        // setting an alarm, and all times are wall-clock RTC_WAKEUP values taken from the entry's
        // date.
        if (event.getLevel() == ReminderInterval.DAILY) {
            Log.d("ans", "NotificationPeriod.DAILY");
            // Below Android M a daily reminder repeats every INTERVAL_DAY on its own. From M on it
            // is set as a single exact alarm that may fire in Doze, so within this class it fires
            // only once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, event.getDate().getTime(),
                        AlarmManager.INTERVAL_DAY, pendingIntent);
            } else {
                Log.d("ans", "time: " + event.getDate().toString());
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        event.getDate().getTime(), pendingIntent);
            }
        } else if (event.getLevel() == ReminderInterval.ONCE) {
            Log.d("ans", "NotificationPeriod.ONCE");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, event.getDate().getTime(), pendingIntent);
            } else {
                Log.d("ans", "time: " + event.getDate().toString());
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        event.getDate().getTime(), pendingIntent);
            }
        }
    }

    @Override
    public void removeReminder(LogEntry event) {
        Log.d("ans", "cancelNotification: " + event.getCategory().toString());
        // The PendingIntent is rebuilt from the entry, so the entry must give the same category
        // and owner id as when it was added for the cancel to match.
        alarmManager.cancel(createPendingIntent(event));
        // inbox message notifications are also removed from the notification drawer
            if (event.getCategory().equals(EventType.INBOX_MESSAGE)) {
                // The notification manager comes from the Facebook SDK's application context
                // rather than the stored one. With timestamp 0 the id equals the category
                // position, so position 7 gives id 7, and only a notification posted with that id
                // is cleared.
                NotificationManager notificationManager = (NotificationManager) FacebookSdk
                        .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                int id = createNotificationId(event.getCategory().getPosition(), 0);
                notificationManager.cancel(id);
            }

    }

    /**
     * The id is timestamp * 100 + category, cast to int, so timestamp 3 and category 5 give 305.
     * Every category position (1..18) fits in the last two digits.
     */
    private int createNotificationId(int category, long timestamp) {
        // The product is computed as a long and then narrowed to int, which keeps only its low 32
        // bits once it leaves the int range.
        return (int)(timestamp * 100 + category);
    }

}
