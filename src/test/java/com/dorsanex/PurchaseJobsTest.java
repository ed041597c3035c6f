/*
 * Drives the free edition's Buy Pro screen, reached from settings tab 4. The first test checks
 * that the buy button starts a market details view for a package other than this app. The second
 * test queues a server answer with Offline before firstRun starts the app. That answer names a
 * rewarded-skin event, so the video offer shows. The video then fails to load, and the test checks
 * that no reward end time is stored and that at least one skin is still not selectable.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dorsanex.model2.Skin;
import com.dorsanex.storage.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Free edition: buying the Pro app and unlocking the Pro skins for a while by a video. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    /**
     * A JUnit rule; its answer method is how the second test sets the JSON the server request
     * receives.
     */
    @Rule
    public final Offline offline = new Offline();

    /** From the settings tab, the "Buy the Pro version" row. */
    private static BuyProActivity openBuyPro(MainMDActivity main) {
        // Tab index 4 is the settings tab, the same one SettingsJobsTest selects with getTabAt(4).
        AppDriver.showTab(main, 4);
        AppDriver.tapItem(main, main.getString(R.string.buy_pro_version));
        // next returns the controller of the activity the tap started; the cast throws
        // ClassCastException if the row opened any other screen.
        return (BuyProActivity) AppDriver.next(main).get();
    }

    @Test
    public void buyProOpensTheStoreListingOfTheProApp() {
        MainMDActivity main = AppDriver.firstRun().get();
        BuyProActivity buy = openBuyPro(main);
        // No Offline answer is queued in this test, so the offer layout must stay GONE.
        assertEquals("no video offer unless the server names one", View.GONE, buy.findViewById(R.id.rewarded_layout).getVisibility());

        AppDriver.tap(buy, R.id.pro_buy_1, 0);
        // getNextStartedActivity pops the intent the tap started; if nothing was started it
        // returns null and the next line throws.
        Intent store = shadowOf(buy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        Uri listing = store.getData();
        assertEquals("market", listing.getScheme());
        assertEquals("details", listing.getHost());
        // The id query parameter is the package the store listing shows; it must be present,
        // non-empty and differ from this app's own package.
        String pro = listing.getQueryParameter("id");
        assertTrue(pro != null && !pro.isEmpty() && !pro.equals(buy.getPackageName()));
    }

    @Test
    public void aVideoThatNeverLoadsUnlocksNoSkin() throws Exception {
        // The event list names REWARDED_SKINS with full_screen_ad_type MESSAGE_TO_USER; under this
        // answer the offer layout shows with the reward info text.
        offline.answer("{\"events\":[{\"event_type_code\":\"REWARDED_SKINS\",\"full_screen_ad_type\":\"MESSAGE_TO_USER\"}]}");
        MainMDActivity main = AppDriver.firstRun().get();
        BuyProActivity buy = openBuyPro(main);
        assertEquals(View.VISIBLE, buy.findViewById(R.id.rewarded_layout).getVisibility());
        assertEquals(buy.getString(R.string.reward_info), ((android.widget.TextView) buy.findViewById(R.id.reward_info_label)).getText().toString());

        View watch = buy.findViewById(R.id.reward_button);
        // Clicking starts loading the video, so the button disables and the progress bar shows
        // until the load ends.
        watch.performClick();
        assertFalse("waiting for the video", watch.isEnabled());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.proprogressbar).getVisibility());
        // Running the pending main-looper work lets the load end; the assertions that follow
        // expect a failed load, with the button enabled again and the bar hidden.
        AppDriver.idle();
        assertTrue("the failed load gives the button back", watch.isEnabled());
        assertEquals(View.GONE, buy.findViewById(R.id.proprogressbar).getVisibility());
        // A null end time means no reward window was written to the preferences.
        assertNull("no reward", new PreferenceStore(buy).getSkinRewardEndTime());
        assertEquals(buy.getString(R.string.reward_info), ((android.widget.TextView) buy.findViewById(R.id.reward_info_label)).getText().toString());
        // locked turns true as soon as any skin is not selectable; a single locked skin is enough
        // to show no unlock took place.
        boolean locked = false;
        for (Skin skin : Skin.values()) {
            locked |= !main.getMainApplication().getDataStore().isSkinSelectable(skin);
        }
        assertTrue("the Pro skins stay locked", locked);
    }
}
