// Stand-in for Google Mobile Ads' AdListener (see AdRequest for why the SDK is not used).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
