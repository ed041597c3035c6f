// Stand-in for Google Mobile Ads' InterstitialAd (see AdRequest for why the SDK is not used).
// No ad is ever loaded: a load stays "loading" until the main thread reports ERROR_CODE_NO_FILL.
// Tests can read how many loads were asked for (requestsForTest).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private static int requests;

    /** For tests: the loads asked for so far in this process. */
    public static int requestsForTest() {
        return requests;
    }

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on InterstitialAd.");
        }
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        loading = true;
        requests++;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Shows the loaded ad; with none loaded nothing is shown, as in the SDK. */
    public void show() {
        android.util.Log.w("Ads", "The interstitial has not loaded.");
    }
}
