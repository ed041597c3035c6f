// Stand-in for Facebook Audience Network's InterstitialAd (see AudienceNetworkAds): nothing ever
// loads; a load reports AdError.NO_FILL on the main thread and show() shows nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        NoFill.report(this, () -> adListener, () -> destroyed);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Returns whether an ad was shown; without a loaded ad it is false. */
    public boolean show() {
        return isAdLoaded();
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
