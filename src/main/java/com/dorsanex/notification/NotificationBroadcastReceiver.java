/*
 * Turns alarm and message broadcasts into status-bar notifications for a calendar app. onReceive
 * matches the intent action against Screen action names and runs one handler, or three in a row
 * for the pill action. Most handlers read a profile id from the intent's data URI and rebuild a
 * CalendarModel for it. They test today's date against that profile's rule, pick a default string
 * or the profile's custom text, post it, and re-arm the reminder through the application's shared
 * data store. All posting goes through postNotification, which keys each notification by
 * requestCode. After dispatch, onReceive re-arms the alarm when the intent names an event type.
 */
package com.dorsanex.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.messages.store.InboxToUserStore;

import com.dorsanex.MainApplication;
import com.dorsanex.R;
import com.dorsanex.Screen;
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

public class NotificationBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Posts ready-made text with no badge; the count of 0 makes postNotification skip setNumber.
	 */
	private void showNotification(int smallIconId, String profileName, String text, int requestCode, Context context) {
		postNotification(smallIconId, profileName, text, requestCode, 0, context);
	}

	/**
	 * Builds a short-lived model for one profile instead of using the application's store. Its
	 * tracker only logs additions and ignores removals, so nothing done through this model arms or
	 * clears an alarm; all re-arming here goes through getAppModel instead. The application
	 * context must implement DatabaseProvider, or the cast throws ClassCastException.
	 */
	private CalendarModel buildCalendarModel(long eventId, Context context) {
		final DatabaseProvider dataProvider = (DatabaseProvider) context.getApplicationContext();
		final AppState appState = new AppState();
		appState.setNote("android_id");
		appState.setProfile(dataProvider);
		appState.setTracker(new ReminderStore() {

			@Override
			public void addReminder(LogEntry entry) {
				Log.d("getCalendarModer", "scheduleNotification: " + entry.getCategory());
			}

			@Override
			public void removeReminder(LogEntry entry) {
			}
		});
		return new CalendarModel(appState, eventId);
	}

	/**
	 * Returns null when the model has no profiles, and postNotification then shows the text
	 * without a "name: " prefix. A profile whose name is null or empty falls back to the
	 * my_calendar string.
	 */
	private String getCalendarName(CalendarModel model, Context context) {
		String profileName = null;
		if (model.countProfiles() > 0) {
			profileName = model.getSettings().getName();

			if (profileName == null || profileName.length() == 0)
				profileName = context.getString(R.string.my_calendar);
		}

		return profileName;
	}

	/**
	 * Returns the application-wide store, used for record lookups and scheduling, unlike the model
	 * from buildCalendarModel. The cast throws ClassCastException unless the application object is
	 * a MainApplication; only handleNoteReminder checks this first.
	 */
	private CalendarModel getAppModel(Context context) {
		return ((MainApplication)context.getApplicationContext()).getDataStore();
	}

	private String getString(int id, Context context) {
		return context.getString(id);
	}

	/**
	 * Needs no profile or data URI. With id 0 the request code equals the type's position, so each
	 * new post replaces the previous app-use reminder.
	 */
	private void handleAppUseReminder(Intent intent, Context context) {
		showNotificationResource(
			CyleviaResourceIds.notification,
			null,
			R.string.reminder_to_use_app,
			requestCode(EventType.APP_USE_REMINDER.getPosition(), 0),
			context);
	}

	private void handleBasalTemperature(Intent intent, Context context) {
		// Every profile handler takes the id from the last path segment of the data URI; the same
		// id selects the model and goes into the request code.
		long eventId = ContentUris.parseId(intent.getData());
		CalendarModel model = buildCalendarModel(eventId, context);

		if (model.isTemperatureReminderDay(SimpleDate.today())) {
			showNotificationResource(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				R.string.please_enter_your_temperature,
				requestCode(EventType.BMT.getPosition(), eventId),
				context);
			// Reached only after posting. When today's condition is false, this handler neither
			// notifies nor reschedules; onReceive then arms the alarm again.
			getAppModel(context).scheduleReminder(EventType.BMT, eventId, model.getSettings().getBmtReminder());
		}
	}

	private void handleBreastSelfExam(Intent intent, Context context) {
		long eventId = ContentUris.parseId(intent.getData());
		CalendarModel model = buildCalendarModel(eventId, context);

		if (model.isBreastSelfExamDay(SimpleDate.today())) {
			String text = getString(R.string.do_a_breast_self_exam, context);

			// A non-empty custom text from the profile settings replaces the default resource
			// string entirely; the other handlers use the same override rule.
			if (!StringUtils.isNullOrEmpty(model.getSettings().getBreastSelfExamText()))
				text = model.getSettings().getBreastSelfExamText();

			showNotification(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				text,
				requestCode(EventType.BREAST_SELF_EXAM.getPosition(), eventId),
				context);
			// Re-arms through the application store with this profile's breast-exam reminder
			// setting; a day that fails the check skips both posting and this call.
			getAppModel(context).scheduleReminder(EventType.BREAST_SELF_EXAM, eventId, model.getSettings().getBreastSelfExamReminder());
		}
	}

	private void handleContraceptivePatch(Intent intent, Context context) {
		long eventId = ContentUris.parseId(intent.getData());
		CalendarModel model = buildCalendarModel(eventId, context);

		// The three patch checks run in order and the first true one wins, so at most one patch
		// message posts per broadcast. All three branches share one request code and one reminder
		// setting, so each new message replaces the last.
		if (model.isPatchOnDay(SimpleDate.today())) {
			String text = getString(R.string.patch_on_notification_text, context);

			if (!StringUtils.isNullOrEmpty(model.getSettings().getPatchOnText()))
				text = model.getSettings().getPatchOnText();

			showNotification(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				text,
				requestCode(EventType.CONTRACEPTIVE_PATCH.getPosition(), eventId),
				context);
			getAppModel(context).scheduleReminder(EventType.CONTRACEPTIVE_PATCH, eventId, model.getSettings().getContraceptivePatchReminder());
		}
		else if (model.isPatchOffDay(SimpleDate.today())) {
			String text = getString(R.string.patch_off_notification_text, context);

			if (!StringUtils.isNullOrEmpty(model.getSettings().getPatchOffText()))
				text = model.getSettings().getPatchOffText();

			showNotification(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				text,
				requestCode(EventType.CONTRACEPTIVE_PATCH.getPosition(), eventId),
				context);
			getAppModel(context).scheduleReminder(EventType.CONTRACEPTIVE_PATCH, eventId, model.getSettings().getContraceptivePatchReminder());
		}
		else if (model.isPatchReplaceDay(SimpleDate.today())) {
			String text = getString(R.string.patch_replace_notification_text, context);

			if (!StringUtils.isNullOrEmpty(model.getSettings().getPatchReplaceText()))
				text = model.getSettings().getPatchReplaceText();

			showNotification(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				text,
				requestCode(EventType.CONTRACEPTIVE_PATCH.getPosition(), eventId),
				context);
			getAppModel(context).scheduleReminder(EventType.CONTRACEPTIVE_PATCH, eventId, model.getSettings().getContraceptivePatchReminder());
		}
	}

	private void handleContraceptivePill(Intent intent, Context context) {
		long eventId = ContentUris.parseId(intent.getData());
		CalendarModel model = buildCalendarModel(eventId, context);

		// onReceive runs this, the cycle handler and the alternate handler back to back for the
		// same action. All three post under the CONTRACEPTIVE_PILL request code for this id, so
		// when more than one rule holds, the last one posted is the one left visible.
		if (model.isDailyPillDay(SimpleDate.today())) {
			String text = getString(R.string.take_contraceptive_pill, context);

			if (!StringUtils.isNullOrEmpty(model.getSettings().getPillText()))
				text = model.getSettings().getPillText();

			showNotification(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				text,
				requestCode(EventType.CONTRACEPTIVE_PILL.getPosition(), eventId),
				context);
			getAppModel(context).scheduleReminder(EventType.CONTRACEPTIVE_PILL, eventId, model.getSettings().getContraceptivePillReminder());
		}
	}

	private void handleContraceptivePillAlt(Intent intent, Context context) {
		long eventId = ContentUris.parseId(intent.getData());
		CalendarModel model = buildCalendarModel(eventId, context);

		// Uses the cycle-window rule and the alternate text and reminder settings, but keeps the
		// request code of handleContraceptivePill, so its notification takes the same slot.
		if (model.isInCycleWindow(SimpleDate.today())) {
			String text = getString(R.string.take_contraceptive_pill, context);

			if (!StringUtils.isNullOrEmpty(model.getSettings().getAlternatePillText()))
				text = model.getSettings().getAlternatePillText();

			showNotification(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				text,
				requestCode(EventType.CONTRACEPTIVE_PILL.getPosition(), eventId),
				context);
			getAppModel(context).scheduleReminder(EventType.CONTRACEPTIVE_PILL, eventId, model.getSettings().getAlternatePillReminder());
		}
	}

	private void handleDepoProvera(Intent intent, Context context) {
		long eventId = ContentUris.parseId(intent.getData());
		CalendarModel model = buildCalendarModel(eventId, context);

		if (model.isDepoProveraDay(SimpleDate.today())) {
			String text = getString(R.string.depo_provera_notification_text, context);

			if (!StringUtils.isNullOrEmpty(model.getSettings().getDepoInjectionText()))
				text = model.getSettings().getDepoInjectionText();

			showNotification(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				text,
				requestCode(EventType.DEPO_INJECTION.getPosition(), eventId),
				context);
			// Posts under DEPO_INJECTION with the depo reminder setting, so it never replaces a
			// pill or patch notification for the same profile.
			getAppModel(context).scheduleReminder(EventType.DEPO_INJECTION, eventId, model.getSettings().getDepoInjectionReminder());
		}
	}

	private void handleIud(Intent intent, Context context) {
		long eventId = ContentUris.parseId(intent.getData());
		CalendarModel model = buildCalendarModel(eventId, context);

		// Removal is checked before the strings check, so on a day where both hold only the
		// removal text posts.
		if (model.isIudRemovalDay(SimpleDate.today())) {
			String text = getString(R.string.iud_remove_notification_text, context);

			if (!StringUtils.isNullOrEmpty(model.getSettings().getIudRemoveText()))
				text = model.getSettings().getIudRemoveText();

			showNotification(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				text,
				requestCode(EventType.IUD.getPosition(), eventId),
				context);
			getAppModel(context).scheduleReminder(EventType.IUD, eventId, model.getSettings().getIudReminder());
		}
		else if (model.isIudCheckDay(SimpleDate.today())) {
			String text = getString(R.string.iud_strings_notification_text, context);

			if (!StringUtils.isNullOrEmpty(model.getSettings().getIudStringsText()))
				text = model.getSettings().getIudStringsText();


			// Same request code as the removal branch, so a strings reminder replaces any removal
			// notice still showing for this profile.
			showNotification(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				text,
				requestCode(EventType.IUD.getPosition(), eventId),
				context);
			getAppModel(context).scheduleReminder(EventType.IUD, eventId, model.getSettings().getIudReminder());
		}
	}

	private void handleInboxMessage(Intent intent, Context context) {
		// The unseen count comes from the inbox store, not from the intent; a count of zero posts
		// nothing.
		int unreadCount = InboxToUserStore.create(context).getUnseenCount();

		if (unreadCount > 0) {
			// Calls postNotification directly so the count reaches setNumber as the badge number.
			// The fixed request code also makes postNotification open the inbox screen instead of
			// the calendar.
			postNotification(
				CyleviaResourceIds.notification,
				null,
				getString(R.string.notification_unread_message_text, context),
				requestCode(EventType.INBOX_MESSAGE.getPosition(), 0),
				unreadCount,
				context);
		}
	}

	private void handleMenstruation(Intent intent, Context context) {
		long eventId = ContentUris.parseId(intent.getData());
		CalendarModel model = buildCalendarModel(eventId, context);

		if (model.shouldNotifyCycleStart(SimpleDate.today())) {
			// The days-before setting picks the wording: 0 gives the today text, 1 the tomorrow
			// text, and any other value the template with " X " replaced. For example, 3 turns " X
			// " into " 3 ". The replace only matches an X with a space on both sides.
			int daysToNextEvent = model.getSettings().getMenstruationDaysBefore();
			String text;

			if (daysToNextEvent == 0) {
				text = getString(R.string.your_cycle_should_start_today, context);

				if (!StringUtils.isNullOrEmpty(model.getSettings().getMenstruationTodayText()))
					text = model.getSettings().getMenstruationTodayText();
			}
			else if (daysToNextEvent == 1) {
				text = getString(R.string.your_cycle_should_start_tommorow, context);

				if (!StringUtils.isNullOrEmpty(model.getSettings().getMenstruationTomorrowText()))
					text = model.getSettings().getMenstruationTomorrowText();
			}
			else {
				text = getString(R.string.your_cycle_should_start_after_x_days, context).replace(" X ", " " + daysToNextEvent + " ");
				// A custom days text replaces the whole template, so the day count appears only if
				// the custom text holds it.
				if (!StringUtils.isNullOrEmpty(model.getSettings().getMenstruationDaysText()))
					text = model.getSettings().getMenstruationDaysText();
			}

			showNotification(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				text,
				requestCode(EventType.MENSTRUATION.getPosition(), eventId),
				context);
			// The reminder setting passed here is the menstruation one even though the text
			// depends on the days-before value.
			getAppModel(context).scheduleReminder(EventType.MENSTRUATION, eventId, model.getSettings().getMenstruationReminder());
		}
	}

	private void handleMultivitamin(Intent intent, Context context) {
		long eventId = ContentUris.parseId(intent.getData());
		CalendarModel model = buildCalendarModel(eventId, context);

		if (model.isMultivitaminDay(SimpleDate.today())) {
			// Uses the resource text directly; no custom text setting is consulted for the
			// multivitamin reminder.
			showNotificationResource(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				R.string.take_multivitamin_pill,
				requestCode(EventType.MULTIVITAMIN_PILL.getPosition(), eventId),
				context);
			getAppModel(context).scheduleReminder(EventType.MULTIVITAMIN_PILL, eventId, model.getSettings().getMultivitaminReminder());
		}
	}

	private void handleNewArticles(Intent intent, Context context) {
		// Not tied to a profile: the check reads article preferences, and the fixed id-0 request
		// code makes postNotification open the new-article screen.
		ArticlePreferences prefs = ArticlePreferences.create(context);

		if (prefs.hasNewArticle()) {
			showNotification(
				CyleviaResourceIds.notification,
				null,
				getString(R.string.unread_new_articles, context),
				requestCode(EventType.NEW_ARTICLE.getPosition(), 0),
				context);
		}
	}

	private void handleNoteReminder(Intent intent, Context context) {
		// Note reminders read the record from the application store and never call
		// scheduleReminder here; any re-arming is left to the end of onReceive.
		long eventId = ContentUris.parseId(intent.getData());

		// This guard avoids the ClassCastException getAppModel would throw. With any other
		// application class, or when no record has this id, nothing posts.
		if (context.getApplicationContext() instanceof MainApplication) {
			CalendarModel model = getAppModel(context);
			EventRecord logItem = model.getRecordItem(eventId);

			if (logItem != null) {
				String text = logItem.getNote();
				// Builds "<time> <note>", where the time is the record's getCount value formatted
				// by AppUtil.formatTime.
				text = AppUtil.formatTime(context, logItem.getCount()) + " " + text;
				SimpleDate date = logItem.getDate();

				// A record not dated today gets the locale date in front, giving "<date> <time>
				// <note>".
				if (!date.equals(SimpleDate.today()))
					text = AppUtil.formatDateLocaleDefault(context, date) + " " + text;

				showNotification(
					CyleviaResourceIds.notification,
					getCalendarName(model, context),
					text,
					requestCode(EventType.NOTE_REMAINDER.getPosition(), eventId),
					context);
			}
		}
	}

	private void handleNuvaring(Intent intent, Context context) {
		long eventId = ContentUris.parseId(intent.getData());
		CalendarModel model = buildCalendarModel(eventId, context);

		// Insertion is checked before removal, so only one ring message posts per broadcast; both
		// share the request code and reminder setting.
		if (model.isRingInsertDay(SimpleDate.today())) {
			String text = getString(R.string.insert_nuvaring, context);

			if (!StringUtils.isNullOrEmpty(model.getSettings().getNuvaringInsertText()))
				text = model.getSettings().getNuvaringInsertText();

			showNotification(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				text,
				requestCode(EventType.NUVARING.getPosition(), eventId),
				context);
			getAppModel(context).scheduleReminder(EventType.NUVARING, eventId, model.getSettings().getNuvaringReminder());
		}
		else if (model.isRingRemovalDay(SimpleDate.today())) {
			String text = getString(R.string.remove_nuvaring, context);

			if (!StringUtils.isNullOrEmpty(model.getSettings().getNuvaringRemoveText()))
				text = model.getSettings().getNuvaringRemoveText();

			showNotification(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				text,
				requestCode(EventType.NUVARING.getPosition(), eventId),
				context);
			getAppModel(context).scheduleReminder(EventType.NUVARING, eventId, model.getSettings().getNuvaringReminder());
		}
	}

	private void handleOvulation(Intent intent, Context context) {
		long eventId = ContentUris.parseId(intent.getData());
		CalendarModel model = buildCalendarModel(eventId, context);

		// Follows the same three-way wording rule as handleMenstruation, driven by the ovulation
		// days-before setting and its own custom texts.
		if (model.shouldNotifyOvulationSoon(SimpleDate.today())) {
			int daysToNextEvent = model.getSettings().getOvulationDaysBefore();
			String text;

			if (daysToNextEvent == 0) {
				text = getString(R.string.ovulation_should_start_today, context);

				if (!StringUtils.isNullOrEmpty(model.getSettings().getOvulationTodayText()))
					text = model.getSettings().getOvulationTodayText();
			}
			else if (daysToNextEvent == 1) {
				text = getString(R.string.ovulation_should_start_tommorow, context);

				if (!StringUtils.isNullOrEmpty(model.getSettings().getOvulationTomorrowText()))
					text = model.getSettings().getOvulationTomorrowText();
			}
			else {
				text = getString(R.string.ovulation_should_start_after_x_days, context).replace(" X ", " " + daysToNextEvent + " ");
				if (!StringUtils.isNullOrEmpty(model.getSettings().getOvulationDaysText()))
					text = model.getSettings().getOvulationDaysText();
			}

			showNotification(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				text,
				requestCode(EventType.OVULATION.getPosition(), eventId),
				context);
			getAppModel(context).scheduleReminder(EventType.OVULATION, eventId, model.getSettings().getOvulationReminder());
		}
	}

	private void handleContraceptivePillBefore(Intent intent, Context context) {
		long eventId = ContentUris.parseId(intent.getData());
		CalendarModel model = buildCalendarModel(eventId, context);

		// text starts as null, and only the branches for 0, 1 and values above 1 assign it.
		if (model.isPillPackStartDay(SimpleDate.today())) {
			int daysToNextEvent = model.getSettings().getPillStartDaysBefore();
			String text = null;

			if (daysToNextEvent == 0) {
				text = getString(R.string.start_taking_contraceptive_pills_today, context);

				if (!StringUtils.isNullOrEmpty(model.getSettings().getPillStartTodayText()))
					text = model.getSettings().getPillStartTodayText();
			}
			else if (daysToNextEvent == 1) {
				text = getString(R.string.start_taking_contraceptive_pills_tomorrow, context);

				if (!StringUtils.isNullOrEmpty(model.getSettings().getPillStartTomorrowText()))
					text = model.getSettings().getPillStartTomorrowText();
			}
			else if (daysToNextEvent > 1) {
				text = getString(R.string.start_taking_contraceptive_pills_after_x_days, context);
				// For example, a setting of 5 turns " X " in the template into " 5 ". A non-empty
				// custom days text then replaces the result, count included.
				text = text.replace(" X ", " " + daysToNextEvent + " ");

				if (!StringUtils.isNullOrEmpty(model.getSettings().getPillStartDaysText()))
					text = model.getSettings().getPillStartDaysText();
			}

			showNotification(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				text,
				requestCode(EventType.CONTRACEPTIVE_PILL_BEFORE.getPosition(), eventId),
				context);
			getAppModel(context).scheduleReminder(EventType.CONTRACEPTIVE_PILL_BEFORE, eventId, model.getSettings().getPillStartReminder());
		}
	}

	private void handleContraceptivePillCycle(Intent intent, Context context) {
		long eventId = ContentUris.parseId(intent.getData());
		CalendarModel model = buildCalendarModel(eventId, context);
		SimpleDate today = SimpleDate.today();

		// The taking-day rule is checked before the break-start rule. Both branches reuse the pill
		// request code and the pill-cycle reminder setting.
		if (model.isPillTakingDay(today)) {
			String text = getString(R.string.take_contraceptive_pill, context);

			if (!StringUtils.isNullOrEmpty(model.getSettings().getPillText()))
				text = model.getSettings().getPillText();

			showNotification(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				text,
				requestCode(EventType.CONTRACEPTIVE_PILL.getPosition(), eventId),
				context);
			getAppModel(context).scheduleReminder(EventType.CONTRACEPTIVE_PILL, eventId, model.getSettings().getPillCycleReminder());
		}
		else if (model.isPillBreakStartDay(today)) {
			String text = getString(R.string.stop_taking_contraceptive_pills, context);
			// The range is appended after either the default or the custom text, e.g. "text
			// (<start>-<end>)". It is omitted when getPillBreak returns null.
			DateRange dr = model.getPillBreak(today);

			if (!StringUtils.isNullOrEmpty(model.getSettings().getPillStopText()))
				text = model.getSettings().getPillStopText();

			// The range is formatted with the default locale date format for both ends and added
			// after any custom stop text.
			if (dr != null)
				text = text + " (" +
					AppUtil.formatDateLocaleDefault(context, dr.getStart()) +
					"-" +
					AppUtil.formatDateLocaleDefault(context, dr.getEnd()) + ")";

			showNotification(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				text,
				requestCode(EventType.CONTRACEPTIVE_PILL.getPosition(), eventId),
				context);
			getAppModel(context).scheduleReminder(EventType.CONTRACEPTIVE_PILL, eventId, model.getSettings().getPillCycleReminder());
		}
	}

	private void handleWeight(Intent intent, Context context) {
		long eventId = ContentUris.parseId(intent.getData());
		CalendarModel model = buildCalendarModel(eventId, context);

		// Same flow as the temperature handler: resource text only, then re-arm with the weight
		// reminder setting.
		if (model.isWeightReminderDay(SimpleDate.today())) {
			showNotificationResource(
				CyleviaResourceIds.notification,
				getCalendarName(model, context),
				R.string.please_enter_your_weight,
				requestCode(EventType.WEIGHT.getPosition(), eventId),
				context);
			getAppModel(context).scheduleReminder(EventType.WEIGHT, eventId, model.getSettings().getWeightReminder());
		}
	}

	/**
	 * Resolves the string resource through the receiving context before posting, so the text
	 * follows that context's locale.
	 */
	private void showNotificationRes(int smallIconId, String profileName, int text, int requestCode, int count, Context context) {
		postNotification(smallIconId, profileName, context.getString(text), requestCode, count, context);
	}

	/**
	 * Adds the zero badge count for resource-text posts that have no count.
	 */
	private void showNotificationResource(int smallIconId, String profileName, int text, int requestCode, Context context) {
		showNotificationRes(smallIconId, profileName, text, requestCode, 0, context);
	}

	/**
	 * Adds the profile prefix, picks the screen to open from the request code, and then posts only
	 * on API 26 and above, where both the channel and this Builder constructor exist. Below API 26
	 * nothing is built or posted.
	 */
	private void postNotification(int smallIconId, String profileName, String text, int requestCode, int count, Context context) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification notification = null;
		// Logs the text before the profile prefix is added.
		Log.d("BroadcastReceiver", "notify: " + profileName + ": " + text + " - " + requestCode);

		// For example, profile "Anna" and text "T" become "Anna: T". A null profile name leaves
		// the text as is.
		if (profileName != null)
			text = profileName + ": " + text;

		// The calendar screen is the default target. Only the two fixed id-0 codes, for inbox and
		// new articles, send the tap elsewhere.
		Intent calendarIntent = new Intent(Screen.CALENDAR.actionName(context));
		Intent openIntent = calendarIntent;

		if (requestCode == requestCode(EventType.INBOX_MESSAGE.getPosition(), 0))
			openIntent = new Intent(Screen.INBOX_ACTIVITY.actionName(context));

		// The PendingIntent request code is always 0, so pending intents differ only by the intent
		// they wrap. Notifications that open the same screen therefore share one PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
			requestCode == requestCode(EventType.NEW_ARTICLE.getPosition(), 0) ? new Intent(Screen.NEW_UNREAD_ARTICLE_NOTIFICATION.actionName(context)) : openIntent, 0);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			String channelId = "cylevia_calendar_01";
			String channelName = getString(R.string.app_name, context);
			int importancy = android.app.NotificationManager.IMPORTANCE_HIGH;
			// The channel id is fixed. Creating a channel with an id that already exists leaves
			// its user-set importance unchanged, so this call can run on every post.
			NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importancy);
			nm.createNotificationChannel(mChannel);

			Notification.Builder b = new Notification.Builder(context, channelId);

			// The title is always the app name, and the prefixed text goes on the content line.
			// Auto-cancel dismisses the notification once it is tapped.
			b.setAutoCancel(true)
				.setContentTitle(getString(R.string.app_name, context))
				.setContentText(text)
				.setSmallIcon(smallIconId)
				.setContentIntent(contentIntent);

			// Only the inbox handler passes a positive count; every other path posts with no badge
			// number.
			if (count > 0) {
				Log.d("BroadcastReceiver", "number: " + count);
				b.setNumber(count);
			}

			notification = b.build();

			// The notification id is the request code, so each pair of event type and profile id
			// owns at most one visible notification.
			nm.cancel(requestCode); // cancel previous with same id
			nm.notify(requestCode, notification);
		}
	}

    @Override
    public void onReceive(Context context, Intent intent) {
		// A null intent is ignored, which also skips the re-arming step at the end.
		if (intent == null)
			return;

		// A null action matches none of the equals checks below and falls straight through to the
		// re-arming step. EventType.valueOf there throws IllegalArgumentException if the
		// event_type extra names no constant.
		String action = intent.getAction();
		Log.i("BroadcastReceiver", "Intent: " + intent);

		if (Screen.NOTE_REMINDER_NOTIFICATION.actionName(context).equals(action)) {
			handleNoteReminder(intent, context);
		}
		else if (Screen.CONTRACEPTIVE_PILL_NOTIFICATION.actionName(context).equals(action)) {
			// The order matters: all three handlers post to the same notification id, so the
			// alternate handler's text wins whenever its rule holds.
			handleContraceptivePill(intent, context);
			handleContraceptivePillCycle(intent, context);
			handleContraceptivePillAlt(intent, context);
		}
		else if (Screen.CONTRACEPTIVE_PILL_BEFORE_NOTIFICATION.actionName(context).equals(action)) {
			handleContraceptivePillBefore(intent, context);
		}
		else if (Screen.MENSTRUATION_NOTIFICATION.actionName(context).equals(action)) {
			handleMenstruation(intent, context);
		}
		else if (Screen.WEIGHT_NOTIFICATION.actionName(context).equals(action)) {
			handleWeight(intent, context);
		}
		else if (Screen.BMT_NOTIFICATION.actionName(context).equals(action)) {
			handleBasalTemperature(intent, context);
		}
		else if (Screen.OVULATION_NOTIFICATION.actionName(context).equals(action)) {
			handleOvulation(intent, context);
		}
		else if (Screen.MULTIVITAMIN_PILL_NOTIFICATION.actionName(context).equals(action)) {
			handleMultivitamin(intent, context);
		}
		else if (Screen.BREAST_SELF_EXAM_NOTIFICATION.actionName(context).equals(action)) {
			handleBreastSelfExam(intent, context);
		}
		else if (Screen.NUVARING_NOTIFICATION.actionName(context).equals(action)) {
			handleNuvaring(intent, context);
		}
		else if (Screen.APP_USE_REMINDER_NOTIFICATION.actionName(context).equals(action)) {
			handleAppUseReminder(intent, context);
		}
		else if (Screen.DEPO_PROVERA_NOTIFICATION.actionName(context).equals(action)) {
			handleDepoProvera(intent, context);
		}
		else if (Screen.CONTRACEPTIVE_PATCH_NOTIFICATION.actionName(context).equals(action)) {
			handleContraceptivePatch(intent, context);
		}
		else if (Screen.IUD_NOTIFICATION.actionName(context).equals(action)) {
			handleIud(intent, context);
		}
		else if (Screen.INBOX_MESSAGE_NOTIFICATION.actionName(context).equals(action)) {
			handleInboxMessage(intent, context);
		}
		else if (Screen.NEW_ARTICLE_NOTIFICATION.actionName(context).equals(action)) {
			handleNewArticles(intent, context);
		}
		// The alarm is one-shot: a profile's reminder is armed for its next day whether or not
		// today's rule let it post.
		if (intent.getData() != null && intent.hasExtra("event_type"))
			getAppModel(context).rescheduleReminder(EventType.valueOf(intent.getStringExtra("event_type")), ContentUris.parseId(intent.getData()));
    }

	/**
	 * Creates a unique request code for the alarm to be set.
	 * @param eventCode event type.
	 * @param eventId event ID.
	 * @return the request code.
	 */
	private int requestCode(int eventCode, long eventId) {
		// Packs the type position (1..18) into the last two decimal digits, e.g. eventId 42 with
		// code 3 gives 4203. Codes stay distinct while eventId * 100 + eventCode fits in an int.
		// The cast keeps only the low 32 bits.
		return (int)(eventId * 100 + eventCode);
	}

}
