/*
 * Checks under Robolectric that the build reports the free price type and Google Play as its
 * store, and that the action name Screen.WEIGHT gives for this context resolves to WeightActivity.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import app.ads.config.PriceType;
import app.ads.config.StoreType;
import com.dorsanex.util.AppInfo;
import com.dorsanex.util.MarketUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The default build is the free Google Play edition, and its screens answer the edition's actions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditionTest {

    @Test
    public void defaultBuildIsFreeOnGooglePlayAndAnswersItsActions() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(PriceType.FREE, AppInfo.getModification(context));
        assertEquals(StoreType.GOOGLE_PLAY, MarketUtils.getMarket(context));

        // If no activity answered the action, resolveActivity would return null and the next line
        // would throw instead of failing the assertion.
        ResolveInfo weight = context.getPackageManager().resolveActivity(
                new Intent(Screen.WEIGHT.actionName(context)), 0);
        assertEquals("com.dorsanex.WeightActivity", weight.activityInfo.name);
    }
}
