// Part of the Audience Network stand-in (see AudienceNetworkAds): how every ad's load ends.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

final class NoFill {

    private NoFill() {
    }

    /**
     * Tells the ad's listener, as set when the answer comes, on the main thread that no ad filled
     * the request, unless the ad was destroyed by then.
     */
    static void report(Ad ad, Supplier<? extends AdListener> listener, BooleanSupplier destroyed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed.getAsBoolean() && listener.get() != null) {
                listener.get().onError(ad, AdError.NO_FILL);
            }
        });
    }
}
