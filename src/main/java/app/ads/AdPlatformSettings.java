/*
 * Keeps the ordered lists of ad networks to try for banner and interstitial ads, stored in the
 * "ad_platform" shared preferences. The constructor loads both stored orders. Each setter writes
 * or removes its key with a synchronous commit and then reloads both, so the in-memory orders
 * match storage. The getters walk a stored order and keep only the networks this instance was
 * created with, matching them by code.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import app.ads.config.AdNetwork;
import app.ads.config.AdNetworkOrder;

import java.util.ArrayList;
import java.util.List;

public class AdPlatformSettings {
    private Context context;

    /**
     * Never null after construction, because loadConfigs substitutes a default order when nothing
     * is stored.
     */
    private AdNetworkOrder bannerConfig;
    private AdNetworkOrder interstitialConfig;

    /**
     * Allowed networks. They filter the stored order but never reorder it.
     */
    private AdNetwork[] bannerPlatforms;
    private AdNetwork[] interstitialPlatforms;

    private AdPlatformSettings(Context context, AdNetwork[] banner, AdNetwork[] interstitial) {
        this.context = context;
        this.bannerPlatforms = banner;
        this.interstitialPlatforms = interstitial;
        loadConfigs();
    }

    /**
     * Linear scan comparing getCode() values with equals. An empty array yields false.
     */
    private boolean contains(AdNetwork[] adNetworks, AdNetwork network) {
        for (AdNetwork n : adNetworks) {
            if (n.getCode().equals(network.getCode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Allows every AdNetwork value for both ad kinds.
     */
    public static AdPlatformSettings create(Context context) {
        return new AdPlatformSettings(context, AdNetwork.values(), AdNetwork.values());
    }

    public static AdPlatformSettings create(Context context, AdNetwork[] adNetworks) {
        return new AdPlatformSettings(context, adNetworks, adNetworks);
    }

    /**
     * A missing or empty preference string falls back to ADMOB then FACEBOOK. Any non-empty string
     * is handed to AdNetworkOrder.fromString.
     */
    private void loadConfigs() {
        SharedPreferences sp = context.getSharedPreferences("ad_platform", Context.MODE_PRIVATE);
        String banner = sp.getString("banner_ad_platforms", "");
        String interstitial = sp.getString("interstitial_ad_platforms", "");

        if (banner.length() > 0) {
            this.bannerConfig = AdNetworkOrder.fromString(banner);
        } else {
            this.bannerConfig = new AdNetworkOrder(AdNetwork.ADMOB, AdNetwork.FACEBOOK);
        }

        if (interstitial.length() > 0) {
            this.interstitialConfig = AdNetworkOrder.fromString(interstitial);
        } else {
            this.interstitialConfig = new AdNetworkOrder(AdNetwork.ADMOB, AdNetwork.FACEBOOK);
        }
    }

    /**
     * Keeps the stored order, dropping networks not allowed here. For example, stored FACEBOOK,
     * ADMOB with allowed {ADMOB} returns [ADMOB]. The result can be empty when no stored network
     * is allowed.
     */
    public AdNetwork[] getBannerPlatforms() {
        List<AdNetwork> result = new ArrayList<>();
        for (AdNetwork n : bannerConfig.getNetworks()) {
            if (contains(bannerPlatforms, n)) {
                result.add(n);
            }
        }
        return result.toArray(new AdNetwork[result.size()]);
    }

    /**
     * Same filtering as getBannerPlatforms, applied to the interstitial order and allowed list.
     */
    public AdNetwork[] getInterstitialPlatforms() {
        List<AdNetwork> result = new ArrayList<>();
        for (AdNetwork n : interstitialConfig.getNetworks()) {
            if (contains(interstitialPlatforms, n)) {
                result.add(n);
            }
        }
        return result.toArray(new AdNetwork[result.size()]);
    }

    public void setBannerConfig(AdNetworkOrder config) {
        SharedPreferences.Editor spe =
                context.getSharedPreferences("ad_platform", Context.MODE_PRIVATE).edit();

        // A null config removes the key, so the reload below falls back to the ADMOB, FACEBOOK
        // default.
        if (config != null) {
            spe.putString("banner_ad_platforms", config.serialize());
        } else {
            spe.remove("banner_ad_platforms");
        }
        // commit() writes synchronously, so loadConfigs reads the value just written.
        spe.commit();
        this.loadConfigs();
    }

    public void setInterstitialConfig(AdNetworkOrder config) {
        SharedPreferences.Editor spe =
                context.getSharedPreferences("ad_platform", Context.MODE_PRIVATE).edit();

        // As with banners, null clears the stored order and restores the default.
        if (config != null) {
            spe.putString("interstitial_ad_platforms", config.serialize());
        } else {
            spe.remove("interstitial_ad_platforms");
        }
        spe.commit();
        this.loadConfigs();
    }
}
