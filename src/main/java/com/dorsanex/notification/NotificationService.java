/*
 * Turns reminder intents into system notifications, one intent at a time on the IntentService
 * worker thread. onHandleIntent matches the intent action against action names from Screen and
 * calls the matching send method. Profile reminders read a profile id from the intent's data URI,
 * build a CalendarModel for that profile, test today against that reminder's rule, choose the
 * profile's custom text or a localized default, post it through postNotification, and ask the
 * application's shared model to schedule the reminder again. Inbox, article and app-use
 * notifications belong to the whole app and pass id 0. Notification ids join the event type
 * position with a profile or record id, so each pair replaces only its own earlier notification.
 */
package com.dorsanex.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dorsanex.MainApplication;
import com.dorsanex.Screen;
import com.dorsanex.R;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.model.AppState;
import com.dorsanex.model.ArticlePreferences;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model.ReminderStore;
import com.dorsanex.model2.DateRange;
import com.dorsanex.model2.EventRecord;
import com.dorsanex.model2.EventType;
import com.dorsanex.model2.LogEntry;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.storage.DatabaseProvider;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.StringUtils;
import app.messages.store.InboxToUserStore;

/**
 * IntentService hands each delivered intent to onHandleIntent on one worker thread, in order, so
 * two send methods never run at once. The class keeps no fields, so nothing carries over from one
 * intent to the next.
 */
public class NotificationService extends IntentService {

	public NotificationService() {
		// The name passed to super names the worker thread.
		super("NotificationService");
	}

	/**
	 * Builds a new CalendarModel for one profile on each call, backed by the application's
	 * storage. The tracker given to it only logs additions and ignores removals, so reminder
	 * changes this model passes to its tracker go no further. For that reason the send methods
	 * schedule through getCalendarModel instead. The application object must implement
	 * DatabaseProvider, or the cast throws ClassCastException.
	 */
	private CalendarModel buildCalendarModel(long profileId) {
		DatabaseProvider storage = (DatabaseProvider) getApplicationContext();
		AppState state = new AppState();
		state.setNote("android_id");
		state.setProfile(storage);
		state.setTracker(new ReminderStore() {
			@Override
			public void addReminder(LogEntry item) {
				Log.d("getCalendarModer", "scheduleNotification: " + item.getCategory());
			}

			@Override
			public void removeReminder(LogEntry item) {
			}
		});

		return new CalendarModel(state, profileId);
	}

	/**
	 * Returns the prefix for a notification body. It is null when the model holds no profiles, and
	 * postNotification then shows the text alone. Otherwise it is the profile's name, or the
	 * localized my_calendar string when that name is null or empty.
	 */
	private String getCalendarName(CalendarModel calendar) {
		if (calendar.countProfiles() > 0) {
			String name = calendar.getSettings().getName();
			if (name == null || name.length() == 0) {
				name = getApplicationContext().getString(R.string.my_calendar);
			}
			return name;
		} else {
			return null;
		}
	}

	/**
	 * Returns the application's shared model. Scheduling and note lookups use it, not the
	 * per-profile models from buildCalendarModel. The application object must be a
	 * MainApplication.
	 */
	private CalendarModel getCalendarModel() {
		MainApplication app = (MainApplication) getApplicationContext();
		return app.getDataStore();
	}

	private void sendAppUseReminder(Intent intent) {

		// App-wide reminder with no title and no date check. Its id is
		// computeNotificationId(position, 0), which is just the type position. This method
		// schedules nothing.
		showNotification(CyleviaResourceIds.notification, null, R.string.reminder_to_use_app, computeNotificationId(EventType.APP_USE_REMINDER.getPosition(), 0));
	}

	private void sendBmtReminder(Intent intent) {
		Uri uri = intent.getData();
		// ContentUris.parseId reads the last path segment of the URI as the profile id, so a URI
		// ending in /3 gives profile 3.
		long profileId = ContentUris.parseId(uri);
		CalendarModel calendar = buildCalendarModel(profileId);

		// When today fails the check, nothing is posted or scheduled. Only the rescheduling step
		// at the end of onHandleIntent can still run.
		if (calendar.isTemperatureReminderDay(SimpleDate.now())) {
			showNotification(CyleviaResourceIds.notification, getCalendarName(calendar), R.string.please_enter_your_temperature, computeNotificationId(EventType.BMT.getPosition(), profileId));
			// Scheduling goes to the shared model, not to the local model whose tracker only logs.
			getCalendarModel().scheduleReminder(EventType.BMT, profileId, calendar.getSettings().getBmtNotificationTime());
		}
	}

	private void sendBreastSelfExamReminder(Intent intent) {
		Uri uri = intent.getData();
		long profileId = ContentUris.parseId(uri);
		CalendarModel calendar = buildCalendarModel(profileId);

		if (calendar.isBreastSelfExamDay(SimpleDate.now())) {
			String defaultText = getString(R.string.do_a_breast_self_exam);
			// A non-empty custom text from the profile settings wins. Null and empty both fall
			// back to the localized default. The other send methods use the same rule.
			String text = !StringUtils.isNullOrEmpty(calendar.getSettings().getBreastSelfExamText()) ? calendar.getSettings().getBreastSelfExamText() : defaultText;
			showTextNotification(CyleviaResourceIds.notification, getCalendarName(calendar), text, computeNotificationId(EventType.BREAST_SELF_EXAM.getPosition(), profileId));
			getCalendarModel().scheduleReminder(EventType.BREAST_SELF_EXAM, profileId, calendar.getSettings().getBreastSelfExamNotificationTime());
		}
	}

	/**
	 * Only one branch runs, tested in the order on, off, replace, so a day that matches more than
	 * one rule gets the first. All three post under the patch id and reschedule with the patch
	 * time, so each post replaces the previous patch notification.
	 */
	private void sendContraceptivePatchReminder(Intent intent) {
		Uri uri = intent.getData();
		long profileId = ContentUris.parseId(uri);
		CalendarModel calendar = buildCalendarModel(profileId);

		if (calendar.isPatchOnDay(SimpleDate.now())) {
			// put patch on
			String defaultText = getString(R.string.patch_on_notification_text);
			String text = !StringUtils.isNullOrEmpty(calendar.getSettings().getPatchOnText()) ? calendar.getSettings().getPatchOnText() : defaultText;

			showTextNotification(CyleviaResourceIds.notification, getCalendarName(calendar), text, computeNotificationId(EventType.CONTRACEPTIVE_PATCH.getPosition(), profileId));
			getCalendarModel().scheduleReminder(EventType.CONTRACEPTIVE_PATCH, profileId, calendar.getSettings().getPatchNotificationTime());
		} else if (calendar.isPatchOffDay(SimpleDate.now())) {
			// put patch off
			String defaultText = getString(R.string.patch_off_notification_text);
			String text = !StringUtils.isNullOrEmpty(calendar.getSettings().getPatchOffText()) ? calendar.getSettings().getPatchOffText() : defaultText;
			showTextNotification(CyleviaResourceIds.notification, getCalendarName(calendar), text, computeNotificationId(EventType.CONTRACEPTIVE_PATCH.getPosition(), profileId));
			getCalendarModel().scheduleReminder(EventType.CONTRACEPTIVE_PATCH, profileId, calendar.getSettings().getPatchNotificationTime());
		} else if (calendar.isPatchReplaceDay(SimpleDate.now())) {
			// replace patch
			String defaultText = getString(R.string.patch_replace_notification_text);
			String text = !StringUtils.isNullOrEmpty(calendar.getSettings().getPatchReplaceText()) ? calendar.getSettings().getPatchReplaceText() : defaultText;
			showTextNotification(CyleviaResourceIds.notification, getCalendarName(calendar), text, computeNotificationId(EventType.CONTRACEPTIVE_PATCH.getPosition(), profileId));
			getCalendarModel().scheduleReminder(EventType.CONTRACEPTIVE_PATCH, profileId, calendar.getSettings().getPatchNotificationTime());
		}
	}

	private void sendContraceptivePillReminder(Intent intent) {
		Uri uri = intent.getData();
		long profileId = ContentUris.parseId(uri);
		CalendarModel calendar = buildCalendarModel(profileId);

		// The first of three checks run for the pill action. It posts under the same
		// CONTRACEPTIVE_PILL id as sendPillTakingReminder and sendPillPackReminder.
		if (calendar.isDailyPillDay(SimpleDate.now())) {
			String defaultText = getString(R.string.take_contraceptive_pill);
			String text = !StringUtils.isNullOrEmpty(calendar.getSettings().getPillText()) ? calendar.getSettings().getPillText() : defaultText;
			showTextNotification(CyleviaResourceIds.notification, getCalendarName(calendar), text, computeNotificationId(EventType.CONTRACEPTIVE_PILL.getPosition(), profileId));
			getCalendarModel().scheduleReminder(EventType.CONTRACEPTIVE_PILL, profileId, calendar.getSettings().getPillNotificationTime());
		}
	}

	private void sendPillPackReminder(Intent intent) {
		Uri uri = intent.getData();
		long profileId = ContentUris.parseId(uri);
		CalendarModel calendar = buildCalendarModel(profileId);
		// Uses the cycle-window check and the pill-pack text and time. It still posts under the
		// CONTRACEPTIVE_PILL id, and its default text is the same one the daily pill uses.
		if (calendar.isInCycleWindow(SimpleDate.now())) {
			String defaultText = getString(R.string.take_contraceptive_pill);
			String text = !StringUtils.isNullOrEmpty(calendar.getSettings().getPillPackText()) ? calendar.getSettings().getPillPackText() : defaultText;
			showTextNotification(CyleviaResourceIds.notification, getCalendarName(calendar), text, computeNotificationId(EventType.CONTRACEPTIVE_PILL.getPosition(), profileId));
			getCalendarModel().scheduleReminder(EventType.CONTRACEPTIVE_PILL, profileId, calendar.getSettings().getPillPackNotificationTime());
		}
	}

	private void sendDepoProveraReminder(Intent intent) {
		Uri uri = intent.getData();
		long profileId = ContentUris.parseId(uri);
		CalendarModel calendar = buildCalendarModel(profileId);

		// Injection reminder, posted and scheduled under the DEPO_INJECTION type.
		if (calendar.isDepoProveraDay(SimpleDate.now())) {
			String defaultText = getString(R.string.depo_provera_notification_text);
			String text = !StringUtils.isNullOrEmpty(calendar.getSettings().getDepoProveraText()) ? calendar.getSettings().getDepoProveraText() : defaultText;
			showTextNotification(CyleviaResourceIds.notification, getCalendarName(calendar), text, computeNotificationId(EventType.DEPO_INJECTION.getPosition(), profileId));
			getCalendarModel().scheduleReminder(EventType.DEPO_INJECTION, profileId, calendar.getSettings().getDepoProveraNotificationTime());
		}
	}

	private void sendIudReminder(Intent intent) {
		Uri uri = intent.getData();
		long profileId = ContentUris.parseId(uri);
		CalendarModel calendar = buildCalendarModel(profileId);

		// Removal is tested before the strings check, so a day that is both gets only the removal
		// text. Both branches use the IUD id and the IUD time.
		if (calendar.isIudRemovalDay(SimpleDate.now())) {
			String defaultText = getString(R.string.iud_remove_notification_text);
			String text = !StringUtils.isNullOrEmpty(calendar.getSettings().getIudRemoveText()) ? calendar.getSettings().getIudRemoveText() : defaultText;
			showTextNotification(CyleviaResourceIds.notification, getCalendarName(calendar), text, computeNotificationId(EventType.IUD.getPosition(), profileId));
			getCalendarModel().scheduleReminder(EventType.IUD, profileId, calendar.getSettings().getIudNotificationTime());
		} else if (calendar.isIudCheckDay(SimpleDate.now())) {
			String defaultText = getString(R.string.iud_strings_notification_text);
			String text = !StringUtils.isNullOrEmpty(calendar.getSettings().getIudStringsText()) ? calendar.getSettings().getIudStringsText() : defaultText;
			showTextNotification(CyleviaResourceIds.notification, getCalendarName(calendar), text, computeNotificationId(EventType.IUD.getPosition(), profileId));
			getCalendarModel().scheduleReminder(EventType.IUD, profileId, calendar.getSettings().getIudNotificationTime());
		}
	}

	private void sendInboxNotification(Intent intent) {
		InboxToUserStore ms = InboxToUserStore.create(getApplicationContext());
		// The store is created fresh from the application context on each call.
		int unseenCount = ms.getUnseenCount();
		// Posts only when there are unseen messages, and passes the count so the notification
		// shows it as its number. With zero unseen, nothing is posted and an earlier inbox
		// notification is left as it is.
		if (unseenCount > 0) {
			// Id 0 with the inbox type gives the exact id that postNotification compares against
			// to open the inbox screen.
			postNotification(CyleviaResourceIds.notification, null, getString(R.string.notification_unread_message_text), computeNotificationId(EventType.INBOX_MESSAGE.getPosition(), 0), unseenCount);
		}
	}

	private void sendMenstruationReminder(Intent intent) {
		Uri uri = intent.getData();
		long profileId = ContentUris.parseId(uri);
		CalendarModel calendar = buildCalendarModel(profileId);

		if (calendar.shouldNotifyCycleStart(SimpleDate.now())) {
			// The number of days ahead of the predicted start that the profile wants to be told.
			int daysBefore = calendar.getSettings().getMenstruationDaysBefore();
			String text;
			// 0 picks the today text, 1 the tomorrow text, and any other value the after-days
			// text.
			if (daysBefore == 0) {
				text = getString(R.string.your_cycle_should_start_today);
				if (!StringUtils.isNullOrEmpty(calendar.getSettings().getMenstruationTodayText())) {
					text = calendar.getSettings().getMenstruationTodayText();
				}
			} else if (daysBefore == 1) {
				text = getString(R.string.your_cycle_should_start_tommorow);
				if (!StringUtils.isNullOrEmpty(calendar.getSettings().getMenstruationTomorrowText())) {
					text = calendar.getSettings().getMenstruationTomorrowText();
				}
			} else {
				// The spaces around X limit the change to a standalone X. With daysBefore 3, each
				// " X " in the localized string becomes " 3 ". A custom after-days text is used as
				// it stands, without the count put in.
				text = getString(R.string.your_cycle_should_start_after_x_days).replace(" X ", " " + daysBefore + " ");
				if (!StringUtils.isNullOrEmpty(calendar.getSettings().getMenstruationAfterDaysText())) {
					text = calendar.getSettings().getMenstruationAfterDaysText();
				}
			}

			// The text has been chosen on every branch above, so it is never null here.
			showTextNotification(CyleviaResourceIds.notification, getCalendarName(calendar), text, computeNotificationId(EventType.MENSTRUATION.getPosition(), profileId));
			getCalendarModel().scheduleReminder(EventType.MENSTRUATION, profileId, calendar.getSettings().getMenstruationNotificationTime());
		}
	}

	private void sendMultivitaminReminder(Intent intent) {
		Uri uri = intent.getData();
		long profileId = ContentUris.parseId(uri);
		CalendarModel calendar = buildCalendarModel(profileId);

		// Multivitamin reminder with fixed resource text; no custom text is read.
		if (calendar.isMultivitaminDay(SimpleDate.now())) {
			showNotification(CyleviaResourceIds.notification, getCalendarName(calendar), R.string.take_multivitamin_pill, computeNotificationId(EventType.MULTIVITAMIN_PILL.getPosition(), profileId));
			getCalendarModel().scheduleReminder(EventType.MULTIVITAMIN_PILL, profileId, calendar.getSettings().getMultivitaminNotificationTime());
		}
	}

	private void sendNewArticleNotification(Intent intent) {
		ArticlePreferences preferences = ArticlePreferences.create(getApplicationContext());
		// App-wide, so there is no title, and id 0 gives the bare type position that
		// postNotification maps to the unread-article screen.
		if (preferences.hasNewArticle()) {
			showTextNotification(CyleviaResourceIds.notification, null, getString(R.string.unread_new_articles), computeNotificationId(EventType.NEW_ARTICLE.getPosition(), 0));
		}
	}

	private void sendNoteReminder(Intent intent) {
		Uri uri = intent.getData();
		// Here the URI id is a record id, not a profile id. It is looked up in the shared model,
		// and also feeds the notification id.
		long itemId = ContentUris.parseId(uri);
		CalendarModel calendar = ((MainApplication) getApplicationContext()).getDataStore();
		EventRecord item = calendar.getRecordItem(itemId);
		// A record that is not found posts nothing. This method schedules nothing in either case.
		if (item != null) {
			String note = item.getNote();
			int time = item.getCount();
			// The record's count value is passed to formatTime as the time. The result is the
			// formatted time, a space, then the note.
			String text = AppUtil.formatTime(getApplicationContext(), time) + " " + note;

			SimpleDate date = item.getDate();
			// Records dated on another day get their date put in front, giving date, time and
			// note. Records for today show only time and note.
			if (!date.equals(SimpleDate.now())) {
				text = AppUtil.formatDateLocaleDefault(this, date) + " " + text;
			}

			// The id is built from the record id, so reminders for different notes don't replace
			// each other.
			showTextNotification(CyleviaResourceIds.notification, getCalendarName(calendar), text, computeNotificationId(EventType.NOTE_REMAINDER.getPosition(), itemId));
		}
	}

	private void sendNuvaRingReminder(Intent intent) {
		Uri uri = intent.getData();
		long profileId = ContentUris.parseId(uri);
		CalendarModel calendar = buildCalendarModel(profileId);

		// Insert is tested before removal, so a day that matches both gets the insert text. Both
		// branches share the NUVARING id and time.
		if (calendar.isRingInsertDay(SimpleDate.now())) {
			// insert new ring
			String defaultText = getString(R.string.insert_nuvaring);
			String text = !StringUtils.isNullOrEmpty(calendar.getSettings().getNuvaRingInsertText()) ? calendar.getSettings().getNuvaRingInsertText() : defaultText;
			showTextNotification(CyleviaResourceIds.notification, getCalendarName(calendar), text, computeNotificationId(EventType.NUVARING.getPosition(), profileId));
			getCalendarModel().scheduleReminder(EventType.NUVARING, profileId, calendar.getSettings().getNuvaRingNotificationTime());
		} else if (calendar.isRingRemovalDay(SimpleDate.now())) {
			// remove ring
			String defaultText = getString(R.string.remove_nuvaring);
			String text = !StringUtils.isNullOrEmpty(calendar.getSettings().getNuvaRingRemoveText()) ? calendar.getSettings().getNuvaRingRemoveText() : defaultText;
			showTextNotification(CyleviaResourceIds.notification, getCalendarName(calendar), text, computeNotificationId(EventType.NUVARING.getPosition(), profileId));
			getCalendarModel().scheduleReminder(EventType.NUVARING, profileId, calendar.getSettings().getNuvaRingNotificationTime());
		}
	}

	private void sendOvulationReminder(Intent intent) {
		Uri uri = intent.getData();
		long profileId = ContentUris.parseId(uri);
		CalendarModel calendar = buildCalendarModel(profileId);
		// Same day-count choice as sendMenstruationReminder (0 today, 1 tomorrow, otherwise
		// after-days with " X " replaced), using the ovulation strings and custom texts.
		if (calendar.shouldNotifyOvulationSoon(SimpleDate.now())) {
			int daysBefore = calendar.getSettings().getOvulationDaysBefore();
			String text;
			if (daysBefore == 0) {
				text = getString(R.string.ovulation_should_start_today);
				if (!StringUtils.isNullOrEmpty(calendar.getSettings().getOvulationTodayText())) {
					text = calendar.getSettings().getOvulationTodayText();
				}
			} else if (daysBefore == 1) {
				text = getString(R.string.ovulation_should_start_tommorow);
				if (!StringUtils.isNullOrEmpty(calendar.getSettings().getOvulationTomorrowText())) {
					text = calendar.getSettings().getOvulationTomorrowText();
				}
			} else {
				text = getString(R.string.ovulation_should_start_after_x_days).replace(" X ", " " + daysBefore + " ");
				if (!StringUtils.isNullOrEmpty(calendar.getSettings().getOvulationAfterDaysText())) {
					text = calendar.getSettings().getOvulationAfterDaysText();
				}
			}
			showTextNotification(CyleviaResourceIds.notification, getCalendarName(calendar), text, computeNotificationId(EventType.OVULATION.getPosition(), profileId));
			getCalendarModel().scheduleReminder(EventType.OVULATION, profileId, calendar.getSettings().getOvulationNotificationTime());
		}
	}

	private void sendPillBeforeReminder(Intent intent) {
		Uri uri = intent.getData();
		long profileId = ContentUris.parseId(uri);
		CalendarModel calendar = buildCalendarModel(profileId);
		if (calendar.isPillPackStartDay(SimpleDate.now())) {
			int daysBefore = calendar.getSettings().getPillStartDaysBefore();
			String text = null;
			// 0 picks the today text, 1 the tomorrow text, and a count above 1 the after-days text
			// with " X " replaced by the count.
			if (daysBefore == 0) {
				text = getString(R.string.start_taking_contraceptive_pills_today);
				if (!StringUtils.isNullOrEmpty(calendar.getSettings().getPillStartTodayText())) {
					text = calendar.getSettings().getPillStartTodayText();
				}
			} else if (daysBefore == 1) {
				text = getString(R.string.start_taking_contraceptive_pills_tomorrow);
				if (!StringUtils.isNullOrEmpty(calendar.getSettings().getPillStartTomorrowText())) {
					text = calendar.getSettings().getPillStartTomorrowText();
				}
			} else if (daysBefore > 1) {
				text = getString(R.string.start_taking_contraceptive_pills_after_x_days).replace(" X ", " " + daysBefore + " ");
				if (!StringUtils.isNullOrEmpty(calendar.getSettings().getPillStartAfterDaysText())) {
					text = calendar.getSettings().getPillStartAfterDaysText();
				}
			}

			// Posts under its own CONTRACEPTIVE_PILL_BEFORE id, so it doesn't replace the daily
			// pill notification.
			showTextNotification(CyleviaResourceIds.notification, getCalendarName(calendar), text, computeNotificationId(EventType.CONTRACEPTIVE_PILL_BEFORE.getPosition(), profileId));
			getCalendarModel().scheduleReminder(EventType.CONTRACEPTIVE_PILL_BEFORE, profileId, calendar.getSettings().getPillStartNotificationTime());
		}
	}

	private void sendPillTakingReminder(Intent intent) {
		Uri uri = intent.getData();
		long profileId = ContentUris.parseId(uri);
		CalendarModel calendar = buildCalendarModel(profileId);

		// One date serves both tests, so they judge the same day even if the clock passes midnight
		// between them.
		SimpleDate today = SimpleDate.now();
		// A pill-taking day wins over a break-start day. Both branches reschedule with the
		// pill-cycle time.
		if (calendar.isPillTakingDay(today)) {
			// take your pill
			String defaultText = getString(R.string.take_contraceptive_pill);
			String text = !StringUtils.isNullOrEmpty(calendar.getSettings().getPillText()) ? calendar.getSettings().getPillText() : defaultText;

			showTextNotification(CyleviaResourceIds.notification, getCalendarName(calendar), text, computeNotificationId(EventType.CONTRACEPTIVE_PILL.getPosition(), profileId));
			getCalendarModel().scheduleReminder(EventType.CONTRACEPTIVE_PILL, profileId, calendar.getSettings().getPillCycleNotificationTime());
		} else if (calendar.isPillBreakStartDay(today)) {
			String defaultText = getString(R.string.stop_taking_contraceptive_pills);
			DateRange entry = calendar.getPillBreak(today);
			String text = !StringUtils.isNullOrEmpty(calendar.getSettings().getPillStopText()) ? calendar.getSettings().getPillStopText() : defaultText;
			// When a break range is found, its start and end are added in parentheses in the
			// locale date format, giving text (start-end). This also applies to a custom stop
			// text. A null range leaves the text unchanged.
			if (entry != null) {
				text = text + " (" + AppUtil.formatDateLocaleDefault(this, entry.getStart()) + "-" + AppUtil.formatDateLocaleDefault(this, entry.getEnd()) + ")";
			}
			showTextNotification(CyleviaResourceIds.notification, getCalendarName(calendar), text, computeNotificationId(EventType.CONTRACEPTIVE_PILL.getPosition(), profileId));
			getCalendarModel().scheduleReminder(EventType.CONTRACEPTIVE_PILL, profileId, calendar.getSettings().getPillCycleNotificationTime());
		}
	}

	private void sendWeightReminder(Intent intent) {
		Uri uri = intent.getData();
		long profileId = ContentUris.parseId(uri);
		CalendarModel calendar = buildCalendarModel(profileId);

		// Weight reminder with fixed resource text; no custom text is read.
		if (calendar.isWeightReminderDay(SimpleDate.now())) {
			showNotification(CyleviaResourceIds.notification, getCalendarName(calendar), R.string.please_enter_your_weight, computeNotificationId(EventType.WEIGHT.getPosition(), profileId));
			getCalendarModel().scheduleReminder(EventType.WEIGHT, profileId, calendar.getSettings().getWeightNotificationTime());
		}
	}

	private void showNotification(int iconResourceId, String programName, int textResourceId, int notificationId) {
		// Number 0 means no count is set on the notification.
		showResourceNotification(iconResourceId, programName, textResourceId, notificationId, 0);
	}

	private void showResourceNotification(int iconResourceId, String programName, int textResourceId, int notificationId, int number) {
		// The string is resolved in the application context's current locale at posting time.
		String text = getApplicationContext().getString(textResourceId);
		postNotification(iconResourceId, programName, text, notificationId, number);
	}

	private void showTextNotification(int iconResourceId, String programName, String text, int notificationId) {
		// For text that the caller has already chosen. Number 0 means no count.
		postNotification(iconResourceId, programName, text, notificationId, 0);
	}

	/**
	 * Every notification is built and posted here. The title is always the app name. When a
	 * profile name is given, it is put in front of the body as name: text. The screen opened on
	 * tap is chosen from the notification id.
	 */
	private void postNotification(int iconResourceId, String programName, String text, int notificationId, int number) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notifications = (NotificationManager) getSystemService(ns);

		Log.d("NotificationService", "notify: " + programName + ": " + text + " - " + notificationId);
		String tickerText = text;
		if (programName != null) {
			tickerText = programName + ": " + text;
		}

		Intent notificationIntent;
		// Both checks compare against ids built with 0, so they match only app-wide posts. Every
		// other id opens the calendar screen.
		if (notificationId == computeNotificationId(EventType.INBOX_MESSAGE.getPosition(), 0)) {
			notificationIntent = new Intent(Screen.INBOX_ACTIVITY.actionName(this));
		} else {
			notificationIntent = new Intent(Screen.CALENDAR.actionName(this));
		}

		// This check runs after the inbox choice and overrides it for the article id.
		if (notificationId == computeNotificationId(EventType.NEW_ARTICLE.getPosition(), 0)) {
			notificationIntent = new Intent(Screen.NEW_UNREAD_ARTICLE_NOTIFICATION.actionName(this));
		}
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
		// Auto-cancel removes the notification once the user taps it.
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setContentTitle(getString(R.string.app_name));
		notificationBuilder.setContentText(tickerText);
		notificationBuilder.setSmallIcon(iconResourceId);
		notificationBuilder.setContentIntent(contentIntent);
		// Plays the system default notification sound.
		notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
		// Only a positive number is set, so single reminders show no count. Only the inbox path
		// passes one.
		if (number > 0) {
			Log.d("NotificationService", "number: " + number);
			notificationBuilder.setNumber(number);
		}

		Notification notification = notificationBuilder.build();

		// Cancelling first removes any earlier entry under this id, so the new one is posted fresh
		// instead of updating it. Ids are per type and profile (or record), so other reminders
		// stay.
		notifications.cancel(notificationId);
		notifications.notify(notificationId, notification);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			Log.i("NotificationService", "Notification service received intent: " + intent);
			if (Screen.NOTE_REMINDER_NOTIFICATION.actionName(getApplicationContext()).equals(action)) {
				sendNoteReminder(intent);
			} else if (Screen.CONTRACEPTIVE_PILL_NOTIFICATION.actionName(getApplicationContext()).equals(action)) {
				sendContraceptivePillReminder(intent);
				sendPillTakingReminder(intent);
				sendPillPackReminder(intent);
			} else if (Screen.CONTRACEPTIVE_PILL_BEFORE_NOTIFICATION.actionName(getApplicationContext()).equals(action)) {
				sendPillBeforeReminder(intent);
			} else if (Screen.MENSTRUATION_NOTIFICATION.actionName(getApplicationContext()).equals(action)) {
				sendMenstruationReminder(intent);
			} else if (Screen.WEIGHT_NOTIFICATION.actionName(getApplicationContext()).equals(action)) {
				sendWeightReminder(intent);
			} else if (Screen.BMT_NOTIFICATION.actionName(getApplicationContext()).equals(action)) {
				sendBmtReminder(intent);
			} else if (Screen.OVULATION_NOTIFICATION.actionName(getApplicationContext()).equals(action)) {
				sendOvulationReminder(intent);
			} else if (Screen.MULTIVITAMIN_PILL_NOTIFICATION.actionName(getApplicationContext()).equals(action)) {
				sendMultivitaminReminder(intent);
			} else if (Screen.BREAST_SELF_EXAM_NOTIFICATION.actionName(getApplicationContext()).equals(action)) {
				sendBreastSelfExamReminder(intent);
			} else if (Screen.NUVARING_NOTIFICATION.actionName(getApplicationContext()).equals(action)) {
				sendNuvaRingReminder(intent);
			} else if (Screen.APP_USE_REMINDER_NOTIFICATION.actionName(getApplicationContext()).equals(action)) {
				sendAppUseReminder(intent);
			} else if (Screen.DEPO_PROVERA_NOTIFICATION.actionName(getApplicationContext()).equals(action)) {
				sendDepoProveraReminder(intent);
			} else if (Screen.CONTRACEPTIVE_PATCH_NOTIFICATION.actionName(getApplicationContext()).equals(action)) {
				sendContraceptivePatchReminder(intent);
			} else if (Screen.IUD_NOTIFICATION.actionName(getApplicationContext()).equals(action)) {
				sendIudReminder(intent);
			} else if (Screen.INBOX_MESSAGE_NOTIFICATION.actionName(getApplicationContext()).equals(action)) {
				sendInboxNotification(intent);
			} else if (Screen.NEW_ARTICLE_NOTIFICATION.actionName(getApplicationContext()).equals(action)) {
				sendNewArticleNotification(intent);
			}
			// The alarm is one-shot: a profile's reminder is armed for its next day whether or not
			// today's rule let it post.
			if (intent.getData() != null && intent.hasExtra("event_type")) {
				// The data URI must end in a numeric id and the extra must be the exact name of an
				// EventType constant. Otherwise parseId throws NumberFormatException or valueOf
				// throws IllegalArgumentException. This step runs even when the action matched no
				// send method.
				getCalendarModel().rescheduleReminder(EventType.valueOf(intent.getStringExtra("event_type")), ContentUris.parseId(intent.getData()));
			}
		}
	}

	// combines the event type and the id into one notification id
	private int computeNotificationId(int type, long id) {
		// Packs the type into the last two decimal digits and the id into the rest. For example,
		// profile 3 with type position 4 gives 3 * 100 + 4 = 304. Every type position (1..18) fits
		// in two digits. Ids above about 21 million overflow the int cast.
		return (int) ((id * 100) + type);
	}
}
