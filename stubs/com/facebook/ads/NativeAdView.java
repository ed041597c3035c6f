// Stand-in for Facebook Audience Network's NativeAdView template renderer (see AudienceNetworkAds).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    public enum Type {
        HEIGHT_300
    }

    /** Renders a loaded native ad in the template; the stand-in never loads one. */
    public static View render(Context context, NativeAd nativeAd, Type type) {
        throw new IllegalStateException("The native ad is not loaded.");
    }
}
