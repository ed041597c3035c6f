// Stand-in for Facebook Audience Network's Ad (see AudienceNetworkAds for why the SDK is not used).
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
