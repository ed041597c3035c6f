// Stand-in for Facebook Audience Network 5.8's AudienceNetworkAds. The served SDK is not used:
// under Robolectric its loads never end (no callback) and it tries to reach Facebook's servers.
// This stand-in serves no ads: every load reports AdError.NO_FILL on the main thread.
package com.facebook.ads;

import android.app.Application;
import android.content.Context;
import android.os.Build;

public final class AudienceNetworkAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    /** The SDK runs its ad activities in a process named "<package>:adnw". */
    public static boolean isInAdsProcess(Context context) {
        String process = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
        return process != null && process.endsWith(":adnw");
    }
}
