/*
 * Turns reminder requests for each event type into LogEntry records and hands them to the app's
 * tracker, or asks the tracker to drop them. The recurring types all route through scheduleDaily,
 * which uses the app clock to pick the next future occurrence of a time of day and marks it DAILY.
 * App-use, inbox-message, new-article and note reminders are built directly with
 * ReminderInterval.ONCE. Each cancel method sends the tracker an entry carrying only the event
 * type and id, and single-instance types use id 0 both when scheduling and when cancelling. The
 * class keeps no state besides the AppState it is given.
 */
package com.dorsanex.model;

import android.util.Log;

import com.dorsanex.util.TimeUtils;
import com.dorsanex.model2.EventType;
import com.dorsanex.model2.LogEntry;
import com.dorsanex.model2.ReminderInterval;
import com.dorsanex.model2.ReminderType;
import com.dorsanex.model2.SimpleDate;

import java.util.Calendar;
import java.util.Date;

public class NotificationScheduler {

    /**
     * Supplies the clock used as "now" by the daily and note paths, and the tracker that receives
     * added and removed reminders.
     */
    private AppState app;

    public NotificationScheduler(AppState app) {
        this.app = app;
    }

    /**
     * Builds a DAILY entry whose first firing is the next moment with the given hour and minute
     * that falls more than one second after now; a time of zero or below schedules nothing.
     */
    private void scheduleDaily(EventType eventType, long id, int time) {
        if (time > 0) {
            int hour = TimeUtils.getHours(time);
            int minute = TimeUtils.getMinutes(time);
            Date now = this.app.getClock().currentDate();
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Log.d("startNotification", "now: " + now.toString());
            Log.d("startNotification", "cal: " + cal.getTime().toString());
            // change date, so notification will not come immediately if user entry has been already passed today
            while(cal.getTime().getTime() < now.getTime() + 1000L) {
                cal.add(Calendar.DATE, 1);
            }
            Log.d("startNotification", "date: " + cal.getTime().toString());
            LogEntry entry = new LogEntry(eventType, id, cal.getTime(),
                    ReminderInterval.DAILY);
            this.app.getTracker().addReminder(entry);
        }
    }

    /**
     * Like every cancel method, this passes the tracker an entry holding only the event type and
     * id, with no time or interval.
     */
    public void cancelMenstruation(long id) {
        this.app.getTracker().removeReminder(new LogEntry(EventType.MENSTRUATION, id));
    }

    public void cancelMultivitamin(long id) {
        this.app.getTracker().removeReminder(new LogEntry(EventType.MULTIVITAMIN_PILL, id));
    }

    /**
     * Uses id 0, the same id scheduleNewArticle gives its entry.
     */
    public void cancelNewArticle() {
        this.app.getTracker().removeReminder(new LogEntry(EventType.NEW_ARTICLE, 0L));
    }

    public void cancelNoteReminder(long id) {
        this.app.getTracker().removeReminder(new LogEntry(EventType.NOTE_REMAINDER, id));
    }

    public void cancelNuvaring(long id) {
        this.app.getTracker().removeReminder(new LogEntry(EventType.NUVARING, id));
    }

    public void cancelOvulation(long id) {
        this.app.getTracker().removeReminder(new LogEntry(EventType.OVULATION, id));
    }

    public void cancelWeight(long id) {
        this.app.getTracker().removeReminder(new LogEntry(EventType.WEIGHT, id));
    }

    /**
     * Schedules a single firing at the given date and time; unlike the daily and note paths, it
     * does not compare that time with now.
     */
    public void scheduleAppUseReminder(SimpleDate date, int timeAsInt) {
        int hour = TimeUtils.getHours(timeAsInt);
        int minute = TimeUtils.getMinutes(timeAsInt);
        LogEntry entry = new LogEntry(EventType.APP_USE_REMINDER, 0L, date.toDateAt(hour, minute), ReminderInterval.ONCE);
        this.app.getTracker().addReminder(entry);
    }

    public void scheduleBmt(long id, int time) {
        scheduleDaily(EventType.BMT, id, time);
    }

    public void scheduleBreastSelfExam(long id, int time) {
        scheduleDaily(EventType.BREAST_SELF_EXAM, id, time);
    }

    public void scheduleContraceptivePatch(long id, int time) {
        scheduleDaily(EventType.CONTRACEPTIVE_PATCH, id, time);
    }

    public void scheduleContraceptivePillBefore(long id, int time) {
        scheduleDaily(EventType.CONTRACEPTIVE_PILL_BEFORE, id, time);
    }

    public void scheduleContraceptivePill(long id, int time) {
        scheduleDaily(EventType.CONTRACEPTIVE_PILL, id, time);
    }

    public void scheduleDepoInjection(long id, int time) {
        scheduleDaily(EventType.DEPO_INJECTION, id, time);
    }

    public void scheduleIud(long id, int time) {
        scheduleDaily(EventType.IUD, id, time);
    }

    /**
     * Fires once at noon on the next day, taking the date from SimpleDate.now() rather than from
     * the app clock.
     */
    public void scheduleInboxMessage() {
        Log.d("startNotification", "startInboxMessageNotification");
        SimpleDate date = SimpleDate.now().plusDays(1); // show notification starting tomorrow
        LogEntry entry = new LogEntry(EventType.INBOX_MESSAGE, 0L, date.toDateAt(12, 0), ReminderInterval.ONCE);
        this.app.getTracker().addReminder(entry);
    }

    public void scheduleMenstruation(long id, int time) {
        scheduleDaily(EventType.MENSTRUATION, id, time);
    }

    public void scheduleMultivitamin(long id, int time) {
        scheduleDaily(EventType.MULTIVITAMIN_PILL, id, time);
    }

    public void scheduleNewArticle() {
        Log.d("startNotification", "startNewArticleNotification");
        SimpleDate date = SimpleDate.now().plusDays(1); // show notification starting tomorrow
        LogEntry entry = new LogEntry(EventType.NEW_ARTICLE, 0L, date.toDateAt(12, 0), ReminderInterval.ONCE);
        this.app.getTracker().addReminder(entry);
    }

    /**
     * Schedules one note reminder at the note's date and time, moved earlier by the chosen lead
     * time; a time of zero or below, or a null lead time, schedules nothing.
     */
    public void scheduleNoteReminder(long id, SimpleDate date, int time, ReminderType timeBefore) {
        if (time > 0 && timeBefore != null) {
            Calendar cal = date.toCalendarAt(TimeUtils.getHours(time), TimeUtils.getMinutes(time));

            int secondsBefore = timeBefore.getSecondsBefore();
            // Lead times of 0 or 1 second leave the time unchanged. Example: a note at 10:00 with
            // 3600 seconds before gives 09:00.
            if (secondsBefore > 1) {
                cal.add(Calendar.SECOND, (secondsBefore * (-1))); // subtract seconds
            }
            Date now = this.app.getClock().currentDate();

            // if reminder is earlier than current time - do not set reminder
            if (cal.getTime().getTime() >= now.getTime()) {
                LogEntry entry = new LogEntry(EventType.NOTE_REMAINDER, id, cal.getTime(), ReminderInterval.ONCE);
                this.app.getTracker().addReminder(entry);
            }
        }
    }

    public void scheduleNuvaring(long id, int time) {
        scheduleDaily(EventType.NUVARING, id, time);
    }

    public void scheduleOvulation(long id, int time) {
        scheduleDaily(EventType.OVULATION, id, time);
    }

    /**
     * Only logs the requested time before delegating, and otherwise behaves the same as the other
     * daily schedulers.
     */
    public void scheduleWeight(long id, int time) {
        Log.d("startNotification", "weight notif time: " + TimeUtils.getHours(time) + ":" + TimeUtils.getMinutes(time));
        scheduleDaily(EventType.WEIGHT, id, time);
    }

    /**
     * Uses id 0, matching scheduleAppUseReminder.
     */
    public void cancelAppUseReminder() {
        this.app.getTracker().removeReminder(new LogEntry(EventType.APP_USE_REMINDER, 0L));
    }

    public void cancelBmt(long id) {
        this.app.getTracker().removeReminder(new LogEntry(EventType.BMT, id));
    }

    public void cancelBreastSelfExam(long id) {
        this.app.getTracker().removeReminder(new LogEntry(EventType.BREAST_SELF_EXAM, id));
    }

    public void cancelContraceptivePatch(long id) {
        this.app.getTracker().removeReminder(new LogEntry(EventType.CONTRACEPTIVE_PATCH, id));
    }

    public void cancelContraceptivePillBefore(long id) {
        this.app.getTracker().removeReminder(new LogEntry(EventType.CONTRACEPTIVE_PILL_BEFORE,
                id));
    }

    public void cancelContraceptivePill(long id) {
        this.app.getTracker().removeReminder(new LogEntry(EventType.CONTRACEPTIVE_PILL, id));
    }

    public void cancelDepoInjection(long id) {
        this.app.getTracker().removeReminder(new LogEntry(EventType.DEPO_INJECTION, id));
    }

    public void cancelIud(long id) {
        this.app.getTracker().removeReminder(new LogEntry(EventType.IUD, id));
    }

    /**
     * Uses id 0, matching scheduleInboxMessage.
     */
    public void cancelInboxMessage() {
        this.app.getTracker().removeReminder(new LogEntry(EventType.INBOX_MESSAGE, 0L));
    }
}
