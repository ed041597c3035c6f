package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import app.messages.store.InboxItem;
import app.messages.store.InboxToUserStore;

import com.dorsanex.util.CrashLogger;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** M4, M5: the launch report with the launch-log server out of reach, and crash reporting. */
@RunWith(RobolectricTestRunner.class)
public class LaunchReportJobsTest {

    /** The launch-log server the app names; here it is only seen at the local stand-in proxy. */
    private static final String LAUNCH_LOG = "launch-log.example";

    @Rule
    public final Offline offline = new Offline();

    @Test
    public void launchReportThatGetsNoAnswerLeavesTheAppAndItsStoredAnswersAsTheyWere() throws JSONException {
        Application app = AppDriver.app();
        InboxToUserStore.create(app).saveItems(Collections.singletonList(
                new InboxItem(new JSONObject().put("key", "kept").put("url", "http://127.0.0.1/kept").put("title", "Kept"))));

        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        assertEquals(1, offline.requests(LAUNCH_LOG));
        assertFalse(main.get().isFinishing());
        assertEquals(1, InboxToUserStore.create(app).getPendingCount());

        main.pause().stop().restart().start().resume();
        AppDriver.idle();
        assertEquals(1, offline.requests(LAUNCH_LOG));
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void crashReportingStaysOffThroughTheAppsErrorPaths() {
        MainMDActivity main = AppDriver.firstRun().get();
        AppDriver.tapTab(main, 3);
        assertFalse(main.isFinishing());
        assertFalse(CrashLogger.isLoggingEnabled());
    }
}
