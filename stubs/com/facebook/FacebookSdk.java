// Stand-in for the Facebook SDK 8.x (facebook-core/-common/-login). The served SDK is not used:
// under Robolectric its LoginButton cannot be inflated (the SDK is initialised by a content provider,
// which Robolectric does not create), and initialising it makes it call Facebook's servers.
// Facebook login in this stand-in ends cancelled unless a test set a token (see LoginButton).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /** The application context, which the SDK's init provider records at process start. */
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new FacebookException("The SDK has not been initialized: " + e);
        }
    }
}
