package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsanex.fragment.ArticlesFragment;
import com.dorsanex.model.ArticlePreferences;
import com.dorsanex.notification.NotificationBroadcastReceiver;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** M1, M2: the articles tab and the check for a new article, with the articles server out of reach. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

    /** The articles server the app names; here it is only seen at the local stand-in proxy. */
    private static final String ARTICLES = "www.site.example";

    @Rule
    public final Offline offline = new Offline();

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
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 1000; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
        assertTrue("the pull was not taken as one", ((SwipeRefreshLayout) view).isRefreshing());
        // Robolectric draws no frames, so the spinner's animation, whose end tells the listener,
        // never runs its course: end it as its last frame would.
        ViewGroup swipe = (ViewGroup) view;
        for (int i = 0; i < swipe.getChildCount(); i++) {
            View child = swipe.getChildAt(i);
            if (child.getAnimation() != null) {
                try {
                    Method end = child.getClass().getMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(child);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        AppDriver.idle();
    }

    @Test
    public void articlesTabTellsTheServerIsOutOfReachAndPullToRefreshAsksAgain() {
        MainMDActivity main = AppDriver.firstRun().get();
        int asked = offline.requests(ARTICLES);

        AppDriver.tapTab(main, 3);
        View page = articlesPage(main);
        assertEquals(asked + 1, offline.requests(ARTICLES));
        assertEquals(main.getString(R.string.please_check_internet_connection), ((TextView) page.findViewById(android.R.id.empty)).getText().toString());
        assertEquals(0, ((ListView) page.findViewById(R.id.article_listview)).getCount());
        assertEquals(View.GONE, page.findViewById(R.id.progress_bar).getVisibility());

        AppDriver.tapTab(main, 1);
        AppDriver.tapTab(main, 3);
        assertEquals(asked + 1, offline.requests(ARTICLES));

        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_container);
        pullDown(swipe);
        assertEquals(asked + 2, offline.requests(ARTICLES));
        assertFalse(swipe.isRefreshing());
        assertEquals(main.getString(R.string.please_check_internet_connection), ((TextView) page.findViewById(android.R.id.empty)).getText().toString());
    }

    @Test
    public void newArticleCheckAsksAtMostHourlyAndAnUnreachableServerTellsOfNothing() {
        AppDriver.firstRun();
        assertEquals(1, offline.requests(ARTICLES));
        assertFalse(ArticlePreferences.create(AppDriver.app()).hasNewArticle());

        AppDriver.open(AppDriver.launcherIntent());
        assertEquals(1, offline.requests(ARTICLES));
        assertTrue(shadowOf(AppDriver.app().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void newArticleNotificationOpensTheArticlesTab() {
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        Application app = AppDriver.app();
        // A new article as the check stores it when the server names one.
        ArticlePreferences.create(app).setLatestArticleId(42);
        // The alarm's broadcast as AlarmReminderScheduler builds it for NEW_ARTICLE (no app code
        // arms that alarm: NotificationScheduler.scheduleNewArticle has no caller).
        app.sendBroadcast(new Intent(app, NotificationBroadcastReceiver.class).setAction(Screen.NEW_ARTICLE_NOTIFICATION.actionName(app)));
        AppDriver.idle();

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.unread_new_articles), shadowOf(posted.get(0)).getContentText().toString());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainMDActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        main.newIntent(tap);
        AppDriver.idle();
        assertEquals(3, ((TabLayout) main.get().findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals(main.get().getString(R.string.please_check_internet_connection),
                ((TextView) articlesPage(main.get()).findViewById(android.R.id.empty)).getText().toString());
    }
}
