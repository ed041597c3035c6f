// Stand-in for Firebase Crashlytics (only util/CrashLogger calls it, and only when
// BooleanFlags.falseValue is true). Not the served SDK: its oldest served release (18.4.3) needs
// play-services-basement 18 / firebase-common 20 and a Kotlin/coroutines/datastore closure, newer
// than the play-services 17 set used here, and its getInstance() needs a FirebaseApp initialised
// from a google-services project config (by a content provider that Robolectric does not create).
// With no crash server here, the log lines, keys and non-fatal reports go to logcat.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new LinkedHashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public synchronized void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal, keys " + customKeys, throwable);
    }

    public void setCustomKey(String key, int value) {
        setCustomKey(key, String.valueOf(value));
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }
}
