/*
 * Thin wrappers over FirebaseCrashlytics. Each call first checks BooleanFlags.falseValue and does
 * nothing unless it is true, so that one flag switches all crash reporting on or off.
 */
package com.dorsanex.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dorsanex.BooleanFlags;

public class CrashLogger {
    public static boolean isLoggingEnabled() {
        if (!BooleanFlags.falseValue) return false;
        return true;
    }

    public static void log(String message) {
        if (!BooleanFlags.falseValue) return;
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void logException(Exception ex) {
        if (!BooleanFlags.falseValue) return;
        FirebaseCrashlytics.getInstance().recordException(ex);
    }

    public static void setIntKey(String name, int value) {
        if (!BooleanFlags.falseValue) return;
        FirebaseCrashlytics.getInstance().setCustomKey(name, value);
    }

    public static void setStringKey(String name, String value) {
        if (!BooleanFlags.falseValue) return;
        FirebaseCrashlytics.getInstance().setCustomKey(name, value);
    }

    /**
     * Despite its name, this records a custom integer key rather than a log line.
     */
    public static void log(String name, int value) {
        setIntKey(name, value);
    }
}
