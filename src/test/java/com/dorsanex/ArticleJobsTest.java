/*
 * Checks the articles tab and the new-article notification by driving the main activity under
 * Robolectric, with HTTP answers set up through the Offline rule. Tests publish article JSON with
 * publish, start the app through AppDriver, select tab index 3 and read the list inside the
 * fragment that articlesPage finds. pullDown simulates a swipe and forces the refresh animation to
 * finish so that the refresh listener runs. newArticleAlarm checks the armed alarm's time, fires
 * it and returns the notifications posted. The rule's request counter lets tests assert when the
 * app asked the articles host.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsanex.fragment.ArticlesFragment;
import com.dorsanex.model2.ShareLink;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The articles tab and the check for a new article, on the articles server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

    /** The articles server the app names; the Offline proxy tunnels it to its stand-in. */
    private static final String ARTICLES = "www.site.example";

    @Rule
    public final Offline offline = new Offline();

    /**
     * Returns the view of the first ArticlesFragment the support fragment manager holds and fails
     * the test if there is none, so call it only after selecting the articles tab.
     */
    private static View articlesPage(MainMDActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ArticlesFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no articles page");
    }

    /** A finger drags the list down from its top and lets go. */
    private static void pullDown(View view) {
        // All events share one down time t, and each event's time grows with the finger's y, so
        // the drag from y=10 to y=1000 takes one simulated second.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // There are 50 moves of 20 pixels each, so the layout tracks the drag step by step rather
        // than in one jump.
        for (int y = 20; y <= 1000; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
        // Checking here separates a gesture the layout did not take as a pull from a listener that
        // failed later.
        assertTrue("the pull was not taken as one", ((SwipeRefreshLayout) view).isRefreshing());
        // Robolectric draws no frames, so the spinner's animation, whose end tells the listener,
        // never runs its course: end it as its last frame would.
        ViewGroup swipe = (ViewGroup) view;
        for (int i = 0; i < swipe.getChildCount(); i++) {
            View child = swipe.getChildAt(i);
            if (child.getAnimation() != null) {
                try {
                    // getMethod finds only public methods, so onAnimationEnd must be public on the
                    // child's class or a superclass; every child with an attached animation gets
                    // the call.
                    Method end = child.getClass().getMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(child);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Runs the queued main-thread work, such as handling the refresh request's result, before
        // the caller asserts.
        AppDriver.idle();
    }

    /** The maker publishes an article in the language on the articles server. */
    private void publish(String language, long id) throws IOException {
        offline.put(ARTICLES + "/articles/" + language + "/" + id + ".json", "{\"id\":" + id + ",\"url\":\"" + page(id)
                + "\",\"shareTitle\":\"Article " + id + "\",\"shareUrl\":\"" + page(id) + "\"}");
    }

    private static String page(long id) {
        return "https://www.site.example/articles/" + id + ".html";
    }

    /**
     * The adapter's items are ShareLink objects, whose id is the one publish wrote.
     */
    private static long articleAt(ListView list, int position) {
        return ((ShareLink) list.getItemAtPosition(position)).getId();
    }

    @Test
    public void articlesTabListsTheArticlesInTheUsersLanguageAndPullToRefreshShowsANewOne() throws Exception {
        publish("en", 1);
        publish("en", 2);
        publish("de", 3);
        MainMDActivity main = AppDriver.firstRun().get();
        AppDriver.tapTab(main, 3);
        View page = articlesPage(main);
        ListView list = page.findViewById(R.id.article_listview);
        // Only the two "en" articles are listed, with the higher id first; the "de" article with
        // id 3 is left out.
        assertEquals(2, list.getCount());
        assertEquals(2, articleAt(list, 0));
        assertEquals(1, articleAt(list, 1));
        // The first row's WebView is the first child of its webview_linear_layout and should have
        // loaded article 2's page.
        WebView shown = (WebView) ((ViewGroup) list.getChildAt(0).findViewById(R.id.webview_linear_layout)).getChildAt(0);
        assertEquals(page(2), shadowOf(shown).getLastLoadedUrl());

        // A link on the article's page opens in the browser.
        shadowOf(shown).getWebViewClient().shouldOverrideUrlLoading(shown, "https://www.site.example/more.html");
        // Asking the client to load another URL must start an ACTION_VIEW activity for it.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.site.example/more.html", browser.getDataString());

        publish("en", 4);
        pullDown(page.findViewById(R.id.swipe_container));
        assertEquals(3, list.getCount());
        // The article published after start-up appears at the top once the pull completes.
        assertEquals(4, articleAt(list, 0));
    }

    @Test
    public void articlesTabTellsTheServerIsOutOfReachAndPullToRefreshAsksAgain() {
        offline.refuse(ARTICLES);
        MainMDActivity main = AppDriver.firstRun().get();
        // Requests made during start-up are counted first, so later checks measure only what the
        // tab and the pull add.
        int asked = offline.requests(ARTICLES);

        AppDriver.tapTab(main, 3);
        View page = articlesPage(main);
        assertEquals(asked + 1, offline.requests(ARTICLES));
        assertEquals(main.getString(R.string.please_check_internet_connection), ((TextView) page.findViewById(android.R.id.empty)).getText().toString());
        assertEquals(0, ((ListView) page.findViewById(R.id.article_listview)).getCount());
        assertEquals(View.GONE, page.findViewById(R.id.progress_bar).getVisibility());

        // Leaving the tab and coming back must not ask the server again.
        AppDriver.tapTab(main, 1);
        AppDriver.tapTab(main, 3);
        assertEquals(asked + 1, offline.requests(ARTICLES));

        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_container);
        pullDown(swipe);
        assertEquals(asked + 2, offline.requests(ARTICLES));
        // The spinner stops after the refused request and the error text stays.
        assertFalse(swipe.isRefreshing());
        assertEquals(main.getString(R.string.please_check_internet_connection), ((TextView) page.findViewById(android.R.id.empty)).getText().toString());
    }

    /** Fires the new-article alarm the app armed for noon the next day; the notifications posted. */
    private static List<Notification> newArticleAlarm() {
        ScheduledAlarm alarm = ReminderJobsTest.alarm(Screen.NEW_ARTICLE_NOTIFICATION);
        assertNotNull("no new-article alarm armed", alarm);
        // The expected trigger is the current date plus one day at 12:00:00.000 local time, and it
        // must match the alarm to the millisecond.
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DATE, 1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        assertEquals(noon.getTimeInMillis(), alarm.triggerAtTime);
        shadowOf(ReminderJobsTest.alarmManager()).fireAlarm(alarm);
        AppDriver.idle();
        return shadowOf(AppDriver.app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void aNewerArticleFoundByTheHourlyCheckBringsTheNotificationThatOpensTheArticlesTab() throws Exception {
        publish("en", 1);
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        AppDriver.tapTab(main.get(), 3);
        AppDriver.tapTab(main.get(), 1);
        // Opening the tab marked article 1 as read, so firing the alarm posts nothing; cancelAll
        // then clears the alarms so that the next lookup finds the alarm armed later.
        assertTrue("the article was read", newArticleAlarm().isEmpty());
        ReminderJobsTest.alarmManager().cancelAll();

        publish("en", 2);
        int asked = offline.requests(ARTICLES);
        AppDriver.front(main);
        // Bringing the app to the front within the hour makes no request.
        assertEquals("the check waits an hour", asked, offline.requests(ARTICLES));
        AppDriver.anHourPasses();
        AppDriver.front(main);
        // After an hour, bringing the app forward fetches article 2 and arms the alarm, and firing
        // it posts exactly one notification.
        List<Notification> posted = newArticleAlarm();
        assertEquals(1, posted.size());
        assertEquals(main.get().getString(R.string.unread_new_articles), shadowOf(posted.get(0)).getContentText().toString());

        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // The notification's saved intent must resolve to MainMDActivity.
        assertEquals(MainMDActivity.class.getName(), main.get().getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        main.newIntent(tap);
        AppDriver.idle();
        // Delivering that intent to the running activity selects tab index 3, the articles tab.
        assertEquals(3, ((TabLayout) main.get().findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }
}
