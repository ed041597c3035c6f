// Stand-in for Facebook Audience Network's AdChoicesView (see AudienceNetworkAds): the "AdChoices"
// mark of a loaded native ad, which the stand-in never has.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {
    public AdChoicesView(Context context, NativeAd nativeAd) {
        super(context);
        if (!nativeAd.isAdLoaded()) {
            throw new IllegalStateException("The native ad is not loaded.");
        }
    }
}
