// Stand-in for the rewarded video ad that MobileAds.getRewardedVideoAdInstance returns (see
// AdRequest for why the SDK is not used): every load reports ERROR_CODE_NO_FILL on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

final class NoFillRewardedVideoAd implements RewardedVideoAd {
    private RewardedVideoAdListener listener;

    @Override
    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void show() {
        android.util.Log.w("Ads", "The rewarded video ad has not loaded.");
    }
}
