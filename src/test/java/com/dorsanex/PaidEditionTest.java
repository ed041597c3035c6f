package com.dorsanex;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import app.ads.config.PriceType;
import com.dorsanex.util.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The paid build (mvn test -Dedition=P) is the PAID edition and its screens answer its own actions. */
@RunWith(RobolectricTestRunner.class)
public class PaidEditionTest {

    @Test
    public void paidBuildIsPaidAndAnswersItsActions() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(PriceType.PAID, AppInfo.getModification(context));
        assertEquals("com.dorsanex.WeightActivity", context.getPackageManager()
                .resolveActivity(new Intent(Screen.WEIGHT.actionName(context)), 0).activityInfo.name);
    }
}
