// Stand-in for Facebook Audience Network's NativeAd (see AudienceNetworkAds): nothing ever loads;
// a load reports AdError.NO_FILL to the listener on the main thread.
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
    private NativeAdListener adListener;
    private boolean destroyed;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        NoFill.report(this, () -> adListener, () -> destroyed);
    }

    public boolean isAdLoaded() {
        return false;
    }

    // The assets of a loaded ad; without one they are null, as in the SDK.
    public String getSponsoredTranslation() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public void registerViewForInteraction(android.view.View view, MediaView mediaView, java.util.List<android.view.View> clickableViews) {
        if (!isAdLoaded()) {
            throw new IllegalStateException("The native ad is not loaded.");
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
