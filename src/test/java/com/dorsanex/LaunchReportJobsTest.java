/*
 * Checks what the app's launch report sends and what the launch-log server's answer does, through
 * the Offline proxy and its local maker server. Each test writes the answer JSON with
 * offline.answer before AppDriver.firstRun, then reads the recorded report, the stored accept
 * flag, dialogs, or request counts. acceptFlag scans the app's preference files for the flag.
 * messageShown reads which page the top message dialog loads. Later reports are brought on by
 * AppDriver.anHourPasses followed by bringing the main screen to the front.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.messages.store.InboxToUserStore;

import com.dorsanex.util.CrashLogger;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The launch report and what the launch-log server's answer sets, and crash reporting. */
@RunWith(RobolectricTestRunner.class)
public class LaunchReportJobsTest {

    /** The launch-log server the app names; the Offline proxy tunnels it to its stand-in. */
    private static final String LAUNCH_LOG = "launch-log.example";

    /**
     * A fresh empty store per test, so each test's answer and recorded reports start from nothing.
     */
    @Rule
    public final Offline offline = new Offline();

    /**
     * The flag that the answer's "accept" sets, found among the app's preference files (the code
     * hides that file's name; it is not spelled out here), or null.
     */
    private static Boolean acceptFlag() {
        // Tries each preference file of the app. The file name without ".xml" is the preference
        // name, and the first file holding a "status" key gives the flag. If no file has that key,
        // the result is null.
        for (String file : new File(AppDriver.app().getDataDir(), "shared_prefs").list()) {
            SharedPreferences prefs = AppDriver.app().getSharedPreferences(file.replace(".xml", ""), 0);
            if (prefs.contains("status")) {
                return prefs.getBoolean("status", false);
            }
        }
        return null;
    }

    /** The page that the message-to-user dialog on top shows, or null. */
    private static String messageShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // The dialog's content view holds its layout as the first child; the page is its second
        // child when that child is a WebView.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return layout.getChildAt(1) instanceof WebView ? shadowOf((WebView) layout.getChildAt(1)).getLastLoadedUrl() : null;
    }

    @Test
    public void launchReportReachesTheServerWhoseAnswerSetsTheAcceptFlagAndAWarningClosesTheScreen() throws Exception {
        offline.answer("{\"accept\":true,\"warning\":{\"text\":\"This version is no longer served.\",\"finish\":true}}");
        ActivityController<MainMDActivity> main = AppDriver.firstRun();

        // The first launch report is recorded under reports as 1.txt.
        String report = offline.read(LAUNCH_LOG + "/reports/1.txt");
        assertTrue(report, report.contains("\npackage=" + main.get().getPackageName() + "\n"));
        assertTrue(report, report.contains("\nfirstlaunch=" + AppDriver.model().getUserSettings().getFirstLaunchDate().getTime() + "\n"));
        // (?s) lets .* run across lines, so this requires the report to end with a checksum line
        // of 32 lowercase hex digits.
        assertTrue(report, report.matches("(?s).*\nchecksum=[0-9a-f]{32}\n"));
        assertEquals(Boolean.TRUE, acceptFlag());

        // A warning with "finish" true shows its text in a dialog, and closing it finishes the
        // main screen.
        assertEquals("This version is no longer served.", AppDriver.dialogMessage());
        AppDriver.tapDialog(R.string.close);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void aMessageToUserFromTheAnswerIsShownWhenTheAppHasAPasscode() throws Exception {
        String page = "https://launch-log.example/messages/spring.html";
        offline.answer("{\"messages\":[{\"key\":\"spring\",\"url\":\"" + page + "\"}]}");
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        // With no passcode set, the message from the answer is not shown at first start.
        assertNull(messageShown());

        SettingsJobsTest.setPasscode(main.get(), "1234", "1234");
        AppDriver.anHourPasses();
        AppDriver.front(main);
        // The message page is loaded with the first-launch time appended as a firstlaunch query.
        assertEquals(page + "?firstlaunch=" + AppDriver.model().getUserSettings().getFirstLaunchDate().getTime(), messageShown());
    }

    @Test
    public void launchReportGoesHourlyAndOneThatGetsNoAnswerLeavesTheAppAndItsStoredAnswersAsTheyWere() throws Exception {
        offline.answer("{\"inbox\":[{\"key\":\"kept\",\"url\":\"https://launch-log.example/kept.html\",\"title\":\"Kept\"}]}");
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        AppDriver.front(main);
        // One report went out for the first start and bringing the screen to the front.
        assertEquals(1, offline.requests(LAUNCH_LOG));

        // From now on the proxy answers the server's name with 502, so the next report gets no
        // answer.
        offline.refuse(LAUNCH_LOG);
        AppDriver.anHourPasses();
        AppDriver.front(main);
        // An hour later the report is still sent. A failed one neither closes the screen nor drops
        // the inbox message stored from the first answer.
        assertEquals(2, offline.requests(LAUNCH_LOG));
        assertFalse(main.get().isFinishing());
        assertEquals(1, InboxToUserStore.create(AppDriver.app()).getPendingCount());
    }

    @Test
    public void crashReportingStaysOffThroughTheAppsErrorPaths() {
        MainMDActivity main = AppDriver.firstRun().get();
        // Tapping tab 3 must neither finish the main screen nor turn crash logging on.
        AppDriver.tapTab(main, 3);
        assertFalse(main.isFinishing());
        assertFalse(CrashLogger.isLoggingEnabled());
    }
}
