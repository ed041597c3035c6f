package core.shared.ads;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanex.R;
import com.dorsanex.util.AppInfo;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import app.ads.AdPlatformSettings;
import app.ads.config.AdNetwork;

import java.util.Arrays;

/**
 * Native ads: the template size a screen asks for, whether ads show at all, and whether a network
 * is set up to serve them.
 */
public class NativeAdHelper {

    public enum AdSize {
        SMALL, MEDIUM, LARGE
    }

    public static boolean canShowAds(Context context) {
        return AppInfo.areAdsEnabled(context);
    }

    /**
     * Native ads follow the banner settings: the network must be in the configured banner order.
     */
    private static boolean isNetworkEnabled(Context context, AdNetwork network) {
        if (!canShowAds(context)) {
            return false;
        }
        for (AdNetwork enabled : AdPlatformSettings.create(context).getBannerPlatforms()) {
            if (enabled == network) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFacebookNativeAdEnabled(Context context) {
        return isNetworkEnabled(context, AdNetwork.FACEBOOK);
    }

    public static boolean isGoogleNativeAdEnabled(Context context) {
        return isNetworkEnabled(context, AdNetwork.ADMOB);
    }

    private static TextView createText(Application application, String text) {
        TextView view = new TextView(application);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        return view;
    }

    /**
     * Replaces the container's content with the ad: a sponsored row (native_ad_sponsored_layout,
     * to which the caller adds the AdChoices view at index 1), the advertiser, the media, the body
     * and the call-to-action button. The media and the button take the clicks.
     */
    public static void populateAd(NativeAd nativeAd, ViewGroup container, Application application) {
        LinearLayout adView = new LinearLayout(application);
        adView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout sponsoredLayout = new LinearLayout(application);
        sponsoredLayout.setId(R.id.native_ad_sponsored_layout);
        sponsoredLayout.addView(createText(application, nativeAd.getSponsoredTranslation()));
        MediaView mediaView = new MediaView(application);
        Button actionButton = new Button(application);
        actionButton.setText(nativeAd.getAdCallToAction());
        adView.addView(sponsoredLayout);
        adView.addView(createText(application, nativeAd.getAdvertiserName()));
        adView.addView(mediaView);
        adView.addView(createText(application, nativeAd.getAdBodyText()));
        adView.addView(actionButton);
        container.removeAllViews();
        container.addView(adView);
        nativeAd.registerViewForInteraction(adView, mediaView, Arrays.<View>asList(mediaView, actionButton));
    }
}
