/*
 * Robolectric tests of the free edition's ads: the banner pair on the main and day screens, the
 * native ads on the day screen, and when interstitials are requested. Requests are counted with
 * InterstitialAd.requestsForTest before and after a step. start() builds the first-run main screen
 * and its model, and becomeSubscriber turns ads off through the saved settings. Work gated to once
 * an hour is moved on with AppDriver.anHourPasses, not the clock.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.UserSettings;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Ads in the free edition. The ad stand-ins load nothing and report a failed load: the
 * screens carry on without an ad, and subscribers get no pop-up ads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    /** The launch log's answer whose events ask for an interstitial after a day is saved, once there are two records. */
    static final String INTERSTITIAL_AFTER_SAVING = "{\"events\":["
        + "{\"event_type_code\":\"DAY_PARAMETER_SAVED\",\"full_screen_ad_type\":\"INTERSTITIAL\",\"delay\":0},"
        + "{\"event_type_code\":\"COUNTER_TO_SHOW_INTERSTITIALS\",\"full_screen_ad_type\":\"INTERSTITIAL\",\"delay\":1}]}";

    /**
     * The rule's answer() sets what the launch report gets back; the interstitial-on-save test
     * depends on it.
     */
    @Rule
    public final Offline offline = new Offline();

    /**
     * Taken when JUnit builds the instance, which it does once per test.
     */
    private final SimpleDate today = SimpleDate.now();
    private ActivityController<MainMDActivity> main;
    private MainMDActivity activity;
    private CalendarModel model;

    private void start() {
        main = AppDriver.firstRun();
        activity = main.get();
        // The model the application holds, the same one becomeSubscriber changes.
        model = activity.getMainApplication().getDataStore();
    }

    /** The banner container: one AdMob and one Audience Network banner, neither showing an ad. */
    private static void assertOneEmptyBannerPair(Activity screen) {
        ViewGroup banners = screen.findViewById(R.id.multi_ad_view);
        assertEquals(View.VISIBLE, banners.getVisibility());
        // Exactly two children, so a recreate that added a second pair fails here.
        assertEquals(2, banners.getChildCount());
        assertEquals(com.google.android.gms.ads.AdView.class, banners.getChildAt(0).getClass());
        assertEquals(com.facebook.ads.AdView.class, banners.getChildAt(1).getClass());
        for (int i = 0; i < 2; i++) {
            // Neither banner has a child view, since no ad loaded.
            assertEquals(0, ((ViewGroup) banners.getChildAt(i)).getChildCount());
        }
    }

    private void becomeSubscriber() {
        UserSettings settings = model.getUserSettings();
        // The flag goes through the model's settings update, as the app's own settings change
        // would.
        settings.setSubscribed(true);
        model.updateSettings(settings, false);
    }

    @Test
    public void bannersLoadNothingAndEachScreenKeepsOnePair() {
        start();
        assertOneEmptyBannerPair(activity);
        // Recreating the main screen must again leave exactly one empty pair on the new instance.
        main.recreate();
        AppDriver.idle();
        assertOneEmptyBannerPair(main.get());
    }

    @Test
    public void dayScreenNativeAdsFailAndTheBannerStays() {
        start();
        // The day screen is opened by its action with today's date key; both native ad views end
        // hidden while the screen stays open.
        Activity day = AppDriver.open(new Intent(Screen.CALENDAR_DAY.actionName(activity)).putExtra("date", today.toKey())).get();
        assertEquals(View.GONE, day.findViewById(R.id.native_ad).getVisibility());
        assertEquals(View.GONE, day.findViewById(R.id.native_google_ad).getVisibility());
        assertOneEmptyBannerPair(day);
        assertFalse(day.isFinishing());
    }

    @Test
    public void aSubscriberGetsNoBanners() {
        start();
        becomeSubscriber();
        Activity day = AppDriver.open(new Intent(Screen.CALENDAR_DAY.actionName(activity)).putExtra("date", today.toKey())).get();
        assertEquals(View.GONE, day.findViewById(R.id.multi_ad_view).getVisibility());
    }

    @Test
    public void startAsksForAnInterstitialButNotInTheFirstHourNorForASubscriber() throws Exception {
        start();
        AppDriver.toForeground();
        // Baseline taken after the foreground move; a front within the first hour must not add a
        // request.
        int asked = InterstitialAd.requestsForTest();
        AppDriver.front(main);
        assertEquals("none in the first hour after the first run", asked, InterstitialAd.requestsForTest());

        // anHourPasses makes the last-interstitial time 61 minutes older, so the next front may
        // ask.
        AppDriver.anHourPasses();
        AppDriver.front(main);
        assertTrue("the start asks for an interstitial", InterstitialAd.requestsForTest() > asked);
        assertFalse(activity.isFinishing());
        // The load fails, so no ad screen is started and the main screen stays.
        assertNull("nothing is shown", shadowOf(activity.getApplication()).getNextStartedActivity());
        asked = InterstitialAd.requestsForTest();
        AppDriver.front(main);
        assertTrue("a failed load does not stop the next one", InterstitialAd.requestsForTest() > asked);

        becomeSubscriber();
        asked = InterstitialAd.requestsForTest();
        AppDriver.front(main);
        assertEquals(asked, InterstitialAd.requestsForTest());
    }

    /** She taps today in the calendar, enters something on the day screen and saves it. */
    static void saveADay(MainMDActivity activity) {
        // onDayClick starts the day screen; the test hands back RESULT_OK with an empty intent
        // without running it, as a save ends.
        activity.onDayClick(SimpleDate.now());
        Intent day = shadowOf(activity).getNextStartedActivity();
        assertEquals(Screen.CALENDAR_DAY.actionName(activity), day.getAction());
        shadowOf(activity).receiveResult(day, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void savingADayAsksForAnInterstitialWhenTheServerSaysSo() throws Exception {
        start();
        // Two period starts, 40 and 10 days ago, give the two records the events need.
        model.addPeriodStart(today.plusDays(-40));
        model.addPeriodStart(today.plusDays(-10));
        int asked = InterstitialAd.requestsForTest();
        saveADay(activity);
        AppDriver.idle();
        assertEquals("no interstitial without the server's event", asked, InterstitialAd.requestsForTest());

        // The maker configures the events; the next hourly launch report brings them.
        offline.answer(INTERSTITIAL_AFTER_SAVING);
        // After the hour, bringing main to the front sends the launch report, whose answer brings
        // the events.
        AppDriver.anHourPasses();
        AppDriver.front(main);
        asked = InterstitialAd.requestsForTest();
        saveADay(activity);
        AppDriver.idle();
        // Each save asks for exactly one interstitial while the events are in force.
        assertEquals(asked + 1, InterstitialAd.requestsForTest());
        assertFalse(activity.isFinishing());
        saveADay(activity);
        AppDriver.idle();
        assertEquals("the failed load is asked for again", asked + 2, InterstitialAd.requestsForTest());

        // Once subscribed, a save adds no request.
        becomeSubscriber();
        saveADay(activity);
        AppDriver.idle();
        assertEquals(asked + 2, InterstitialAd.requestsForTest());
    }
}
