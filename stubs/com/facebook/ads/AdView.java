// Stand-in for Facebook Audience Network's banner AdView (see AudienceNetworkAds): it shows
// nothing, and every load reports AdError.NO_FILL to the listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        NoFill.report(this, () -> adListener, () -> destroyed);
    }

    @Override
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
