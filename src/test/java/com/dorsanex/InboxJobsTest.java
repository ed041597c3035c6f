/*
 * Drives the inbox of messages from the launch-log server through the app's own screens on the
 * Offline proxy. Each test first writes the server's answer with serverSends, then runs the first
 * start with AppDriver.firstRun, whose launch report brings the listed messages into the inbox.
 * From the main toolbar's inbox button the tests open InboxActivity. readMessage plays one message
 * round trip: a list click, MessageToUserActivity opened from the captured intent, closing it, and
 * its result handed back to the inbox. Badge, "New" labels, list size and the planned noon alarm
 * are checked after each step.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.util.List;
import java.util.StringJoiner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The inbox of messages from the launch-log server: list, read, delete, badge and notification. */
@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {

    /**
     * Each test gets a new empty store on the proxy's maker server, so inbox answers never carry
     * over between tests.
     */
    @Rule
    public final Offline offline = new Offline();

    private final Application app = AppDriver.app();

    /** The launch-log server's answer brings the messages to the inbox. */
    private void serverSends(String... titles) throws IOException {
        // Builds {"inbox":[...]} with one entry per title: message i gets key m<i> and a page
        // ending m<i>.html, so two titles give m0 and m1. Titles go in unescaped, so they must not
        // hold a quote or backslash.
        StringJoiner inbox = new StringJoiner(",", "{\"inbox\":[", "]}");
        for (int i = 0; i < titles.length; i++) {
            inbox.add("{\"key\":\"m" + i + "\",\"url\":\"https://launch-log.example/inbox/m" + i + ".html\",\"title\":\"" + titles[i] + "\"}");
        }
        // The tests call this before AppDriver.firstRun so that the first launch report already
        // gets these messages.
        offline.answer(inbox.toString());
    }

    private static MenuItem inboxButton(MainMDActivity main) {
        // The button is a toolbar menu item rather than a view, so its visibility and badge are
        // read from the MenuItem.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_inbox);
    }

    /** Opens the message at the position, closes it with the given action and hands its result to the inbox. */
    private static void readMessage(InboxActivity inbox, int position, boolean remove) {
        ListView list = inbox.findViewById(R.id.inbox_listview);
        // Robolectric does not start the next activity on a click; it only records the intent,
        // which the next line takes.
        shadowOf(list).performItemClick(position);
        Intent opened = shadowOf(inbox).getNextStartedActivity();
        // The message screen is built separately from a copy of the recorded intent. The original
        // intent is kept so the result can later be matched to the inbox's request.
        MessageToUserActivity message = AppDriver.<MessageToUserActivity>open(new Intent(opened)).get();
        // The expected page follows from serverSends: position p must show m<p>.html. This holds
        // only while no row before p has been removed.
        assertEquals("https://launch-log.example/inbox/m" + position + ".html",
                shadowOf((WebView) message.findViewById(R.id.webview_message_to_user)).getLastLoadedUrl());
        if (remove) {
            shadowOf(message).clickMenuItem(R.id.action_remove);
        } else {
            message.onBackPressed();
        }
        // Both back and the remove action must finish the message screen; otherwise there is no
        // result to pass on.
        assertTrue(message.isFinishing());
        // Plays onActivityResult on the inbox with the message's result code and intent. idle then
        // runs the main looper so the list refresh it posts is done before the caller checks the
        // list.
        shadowOf(inbox).receiveResult(opened, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());
        AppDriver.idle();
    }

    private static boolean isNew(ListView list, int position) {
        // A null convert view makes the adapter build a fresh row for the position, so the result
        // reflects the current data even for a row not laid out. A visible "New" text marks the
        // message as unseen.
        View row = list.getAdapter().getView(position, null, list);
        return row.findViewById(R.id.inbox_new_text).getVisibility() == View.VISIBLE;
    }

    private ShadowAlarmManager.ScheduledAlarm inboxAlarm() {
        // Finds the planned inbox notification among all alarms by the action saved in its
        // PendingIntent, and returns null when none is planned.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (Screen.INBOX_MESSAGE_NOTIFICATION.actionName(app).equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void inboxListsReadsAndDeletesMessagesAndTheBadgeCountsTheUnseen() throws IOException {
        serverSends("First", "Second");
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        assertTrue(inboxButton(main.get()).isVisible());
        // Both messages are unseen, so the badge reads "2".
        assertEquals("2", AppDriver.badge(inboxButton(main.get())));

        shadowOf(main.get()).clickMenuItem(R.id.action_inbox);
        ActivityController<InboxActivity> inbox = AppDriver.next(main.get());
        ListView list = inbox.get().findViewById(R.id.inbox_listview);
        assertEquals(2, list.getCount());
        assertTrue(AppDriver.texts(inbox.get()).contains("First\n"));
        assertTrue(isNew(list, 0) && isNew(list, 1));
        for (int i = 0; i < 2; i++) { // each title with its "New"
            // getChildAt returns the laid-out rows, so this checks that title and "New" are both
            // really on screen, not just set on the row.
            View row = list.getChildAt(i);
            AppDriver.assertOnScreen(row.findViewById(R.id.inbox_list_item_textview), row.findViewById(R.id.inbox_new_text));
        }

        readMessage(inbox.get(), 0, false);
        // Reading message 0 with back clears only its own "New"; message 1 stays unseen.
        assertFalse(isNew(list, 0));
        assertTrue(isNew(list, 1));
        readMessage(inbox.get(), 1, true);
        assertEquals(1, list.getCount());
        assertFalse(AppDriver.texts(inbox.get()).contains("Second"));

        inbox.get().onSupportNavigateUp();
        // The main screen updates its button only when it comes back to the front. One message
        // remains, so the button stays visible, but none is unseen, so there is no badge.
        main.pause().resume();
        AppDriver.idle();
        assertTrue(inboxButton(main.get()).isVisible());
        assertNull(AppDriver.badge(inboxButton(main.get())));
    }

    @Test
    public void anUnseenMessageLeftAfterReadingOneBringsTheInboxNotificationAtNoon() throws IOException {
        serverSends("First", "Second");
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        shadowOf(main.get()).clickMenuItem(R.id.action_inbox);
        InboxActivity inbox = AppDriver.<InboxActivity>next(main.get()).get();

        readMessage(inbox, 0, false);
        ShadowAlarmManager.ScheduledAlarm alarm = inboxAlarm();
        assertNotNull("no inbox notification planned", alarm);
        // Reading one of two leaves one unseen, which plans the notification for noon of the next
        // day; a read today triggers tomorrow at 12:00.
        assertEquals(com.dorsanex.model2.SimpleDate.now().plusDays(1).toDateAt(12, 0).getTime(), alarm.getTriggerAtMs());

        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        AppDriver.idle();
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        // The notification's number counts the unseen messages left, here the single second one.
        assertEquals(1, posted.get(0).number);
        assertEquals(app.getString(R.string.notification_unread_message_text), shadowOf(posted.get(0)).getContentText().toString());
        Activity opened = AppDriver.open(shadowOf(posted.get(0).contentIntent).getSavedIntent()).get();
        assertEquals(InboxActivity.class, opened.getClass());

        // Reading the last unseen message cancels the planned alarm, so none is found.
        readMessage(inbox, 1, false);
        assertNull(inboxAlarm());
    }

    /** The page of a message that is gone is empty; its script says so from the WebView's bridge thread. */
    @Test
    public void aMessageWhosePageIsGoneSaysSoAndLeavesTheInbox() throws InterruptedException, IOException {
        serverSends("First");
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        shadowOf(main.get()).clickMenuItem(R.id.action_inbox);
        InboxActivity inbox = AppDriver.<InboxActivity>next(main.get()).get();
        ListView list = inbox.findViewById(R.id.inbox_listview);
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(inbox).getNextStartedActivity();
        MessageToUserActivity message = AppDriver.<MessageToUserActivity>open(new Intent(opened)).get();
        // The page's script reaches the app through the object that the message screen registers
        // on its WebView under "HTMLOUT".
        MessageToUserActivity.HtmlBridge page = (MessageToUserActivity.HtmlBridge)
                shadowOf((WebView) message.findViewById(R.id.webview_message_to_user)).getJavascriptInterface("HTMLOUT");
        // showHTML is called from a separate thread, as the WebView would call it, and joined.
        // idle then runs whatever it posted to the main looper before the dialog is looked for.
        Thread bridge = new Thread(() -> page.showHTML("<html><head></head><body></body></html>"));
        bridge.start();
        bridge.join();
        AppDriver.idle();
        // An empty body makes the screen show a dialog. Closing it finishes the screen, and its
        // result removes the message, so the list ends empty.
        AppDriver.tapDialog(R.string.close);
        assertTrue(message.isFinishing());
        shadowOf(inbox).receiveResult(opened, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());
        AppDriver.idle();
        assertEquals(0, list.getCount());
    }
}
