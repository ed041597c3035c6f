/*
 * Checks that the paid build shows no ads, running under Robolectric with the Offline rule
 * answering network requests. The main screen's banner container must stay empty, and every ad
 * view on the day screen must be hidden. For interstitials, the test reads the request counter,
 * repeats the steps the ad tests use to get an interstitial after saving (foreground, an hour
 * passing, two period starts, saving a day), and expects the counter unchanged.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The paid edition shows no ads at all: no banners, no native ads, no interstitials. */
@RunWith(RobolectricTestRunner.class)
public class PaidAdJobsTest {

    @Rule
    public final Offline offline = new Offline();

    /** The banner container holds no banner (the main screen leaves it empty, the others hide it). */
    private static void assertNoBanner(Activity screen) {
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.multi_ad_view)).getChildCount());
    }

    @Test
    public void paidEditionAsksForNoAd() throws Exception {
        AppDriver.refuseLicence();
        // The reply the ad tests use for an interstitial after saving is made available, so an
        // unchanged count below comes from the edition and not from a missing reply.
        offline.answer(AdJobsTest.INTERSTITIAL_AFTER_SAVING);
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        MainMDActivity activity = main.get();
        CalendarModel model = activity.getMainApplication().getDataStore();
        assertNoBanner(activity);
        Activity day = AppDriver.open(new Intent(Screen.CALENDAR_DAY.actionName(activity)).putExtra("date", SimpleDate.now().toKey())).get();
        assertNoBanner(day);
        assertEquals(View.GONE, day.findViewById(R.id.multi_ad_view).getVisibility());
        assertEquals(View.GONE, day.findViewById(R.id.native_ad).getVisibility());
        assertEquals(View.GONE, day.findViewById(R.id.native_google_ad).getVisibility());

        // The count is taken here, after the screens above have opened, so only requests made by
        // the steps that follow can change it.
        int asked = InterstitialAd.requestsForTest();
        AppDriver.toForeground();
        AppDriver.anHourPasses();
        AppDriver.front(main);
        // The period starts, 40 and 10 days back, repeat the setup the ad tests enter before
        // saving a day.
        model.addPeriodStart(SimpleDate.now().plusDays(-40));
        model.addPeriodStart(SimpleDate.now().plusDays(-10));
        AdJobsTest.saveADay(activity);
        AppDriver.idle();
        assertEquals(asked, InterstitialAd.requestsForTest());
    }
}
