/*
 * Shows a list of articles, each rendered in its own WebView, with a share action and an optional
 * native ad under the article. setArticles creates one WebView per article in a list that lines up
 * by index with the articles. getView attaches the position's WebView to the row and starts its
 * page load only while no other load is pending. The page-finished callback lowers the pending
 * count and refreshes the list, so the next getView call can start the next load. A touch listener
 * compares the page's content height with the value kept in the article's rank field and drives ad
 * loading through addNativeAd, which runs only for the basic edition.
 */
package com.dorsanex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.dorsanex.MainApplication;
import com.dorsanex.R;
import com.dorsanex.model2.ShareLink;
import com.dorsanex.util.AppInfo;

import core.shared.ads.NativeAdHelper;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends BaseAdapter {

    private Context context;
    private List<ShareLink> articles;
    /**
     * Holds one WebView per article, at the same index as in articles; rebuilt by setArticles.
     */
    private List<WebView> webViews;
    /**
     * Number of page loads started but not yet finished; getView starts a new load only while this
     * is below 1, so loads run one after another.
     */
    private int pendingLoads = 0;
    /**
     * True for the basic edition; every ad path is skipped when this is false.
     */
    private boolean adsEnabled;

    public ArticleListAdapter(Context context) {
        this.context = context;
        this.articles = new ArrayList<>();
        this.webViews = new ArrayList<>();
        adsEnabled = AppInfo.isBasicEdition(context);
    }

    /**
     * Runs after a load finishes. It clamps the counter at 0 so an extra finish callback cannot
     * block later loads, then refreshes the list. The refresh reruns getView, which lets the next
     * unloaded WebView start.
     */
    private void onLoadCompleted() {
        if (pendingLoads < 0)
            pendingLoads = 0;
        if (pendingLoads < 1)
            notifyDataSetChanged();
    }

    /**
     * Hides the container first, so it stays hidden unless an ad actually arrives. Nothing is
     * requested unless ads are enabled, an ad unit id is given, and NativeAdHelper.canShowAds
     * allows it. On success the ad is inflated into the layout for the requested size (SMALL,
     * MEDIUM, or the full layout for anything else), replaces the container's children and becomes
     * visible. On failure the container is hidden again.
     */
    private void addNativeAd(final LinearLayout container, String admobId, final NativeAdHelper.AdSize adSize) {

        if (container != null) {
            container.setVisibility(View.GONE);

            if (!adsEnabled || admobId == null)
                return;

            if (NativeAdHelper.canShowAds(context)) {
                // Video ads start muted.
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();

                AdLoader.Builder builder = new AdLoader.Builder(context, admobId);

                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        com.google.android.gms.ads.formats.UnifiedNativeAdView adView;
                        if (adSize == NativeAdHelper.AdSize.SMALL) {
                            adView = (com.google.android.gms.ads.formats.UnifiedNativeAdView) li.inflate(R.layout.ad_unified_small, null);
                        } else if (adSize == NativeAdHelper.AdSize.MEDIUM) {
                            adView = (com.google.android.gms.ads.formats.UnifiedNativeAdView) li.inflate(R.layout.ad_unified_medium, null);
                        } else {
                            adView = (com.google.android.gms.ads.formats.UnifiedNativeAdView) li.inflate(R.layout.ad_unified, null);
                        }
                        populateAdView(unifiedNativeAd, adView);
                        // Clearing the container first keeps a single ad in it even if an ad is
                        // delivered more than once.
                        container.removeAllViews();
                        container.addView(adView);
                        container.setVisibility(View.VISIBLE);
                    }
                });

                AdListener adlistener = new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d("ArticleListAdapter", "Google Native Advanced Ad error: " + errorCode);
                        container.setVisibility(View.GONE);
                    }

                };


                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

                AdLoader adLoader = builder.withAdListener(adlistener)
                        .withNativeAdOptions(adOptions)
                        .build();

                AdRequest request = new AdRequest.Builder()
                        .build();
                adLoader.loadAd(request);
            }
        }
    }

    /**
     * Registers each asset view with the ad view before filling it in, and calls setNativeAd last,
     * once every asset view is in place. Missing optional assets are hidden: the icon with GONE,
     * and price, store, stars and advertiser with INVISIBLE so they keep their space in the
     * layout.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, com.google.android.gms.ads.formats.UnifiedNativeAdView adView) {

        // Add assets to the ad view.

        VideoController videoController = nativeAd.getVideoController();

        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        // If the media view cannot be set, it is hidden rather than failing the whole ad.
        try {
            adView.setMediaView(mediaView);
        }
        catch (Exception ex){
            mediaView.setVisibility(View.GONE);
        }

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses convertView; the row's web content is swapped below for this position's WebView.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.article_list_item, null);
        }

        final LinearLayout root2 = convertView.findViewById(R.id.webview_linear_layout);
        final ProgressBar progressBar = convertView.findViewById(R.id.article_progress_bar);
        final LinearLayout footer = convertView.findViewById(R.id.article_footer);
        final LinearLayout nativeAdLayout = convertView.findViewById(R.id.native_google_ad);
        ImageButton button = convertView.findViewById(R.id.share_article_button);

        // webViews is filled only by setArticles, one WebView per article in the same order, so
        // get(position) matches articles.get(position). With no WebViews the row is returned
        // unbound.
        if (webViews.size() > 0) {

            final WebView webView = webViews.get(position);
            final ShareLink link = articles.get(position);

            // The client is set again on every bind so its callbacks refer to this row's progress
            // bar and footer.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Only a fully loaded page hides the spinner, shows the footer and frees the
                    // pending slot; a finish callback at lower progress changes nothing.
                    if (view.getProgress() == 100) {
                        progressBar.setVisibility(View.GONE);
                        footer.setVisibility(View.VISIBLE);
                        pendingLoads--;
                        onLoadCompleted();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation from inside the article opens in an external viewer via
                    // ACTION_VIEW; returning true keeps the WebView on the article.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(browserIntent);
                    return true;
                }
            });

            // Loads the article ad once the content height has grown, hides it after it shrinks.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (!adsEnabled)
                        return false;

                    Log.d("ArticleListAdapter", "lastHeight: " + link.getRank());

                    // rank holds the last content height seen, and 0 means none has been recorded
                    // yet, so the first touch only stores the height. Example: rank 800 and a
                    // height of 1200 set selected, which requests the ad; a later height of 600
                    // clears selected and hides it.
                    if (link.getRank() != 0) {

                        if (link.getRank() < webView.getContentHeight()) {
                            // content height grew
                            link.setSelected(true);
                        } else if (link.getRank() == webView.getContentHeight()) {
                            // content height unchanged
                        } else {
                            // content height shrank
                            link.setSelected(false);
                        }
                    }

                    link.setRank(webView.getContentHeight());

                     if (link.isSelected()) {

                        // An ad is requested only while the container is hidden, so a shown ad is
                        // not reloaded on every touch.
                        if (nativeAdLayout.getVisibility() == View.GONE)
                            addNativeAd(nativeAdLayout,
                                    context.getString(R.string.admob_unified_article_ad),
                                    NativeAdHelper.AdSize.LARGE);

                    }
                    else {
                        // always hide.
                        nativeAdLayout.setVisibility(View.GONE);
                    }

                    // Returning false passes the touch on to the WebView, so scrolling and taps
                    // still work.
                    return false;
                }
            });

            // loading is true whenever the WebView has no URL yet, even when its load is deferred
            // because another is pending; that forces the WebView to be attached again below.
            boolean loading = false;
            if (webView.getUrl() == null) {
                loading = true;
                // Only one load is started at a time; a deferred WebView is started on a later
                // getView, after onLoadCompleted refreshes the list.
                if (pendingLoads < 1) {
                    progressBar.setVisibility(View.VISIBLE);
                    webView.loadUrl(articles.get(position).getUrl());
                    pendingLoads++;
                }
            }

            Log.d("ArticleListAdapter", "parent: " + webView.getParent());
            // A view can have only one parent, so the WebView is first detached from the layout it
            // was in. When loading, or when a recycled row holds another position's WebView, root2
            // is cleared first.
            if (root2.getChildCount() == 0) {
                if (webView.getParent() != null) {
                    ((LinearLayout) webView.getParent()).removeAllViews();
                }
                root2.addView(webView);
            }
            else if (loading || root2.getChildAt(0) != webView) {
                root2.removeAllViews();
                if (webView.getParent() != null) {
                    ((LinearLayout) webView.getParent()).removeAllViews();
                }

                root2.addView(webView);
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d("ArticleListAdapter", "onClick");
                    // ShareCompat needs an Activity, taken from the application's current
                    // activity; if none is set, the tap does nothing.
                    final MainApplication mainApplication = (MainApplication) context.getApplicationContext();
                    Activity activity = mainApplication.getCurrentActivity();
                    if (activity != null) {
                        androidx.core.app.ShareCompat.IntentBuilder builder = androidx.core.app.ShareCompat.IntentBuilder.from(activity);
                        builder.setType("text/plain");
                        builder.setChooserTitle(link.getShareTitle());
                        builder.setText(link.getShareUrl());
                        builder.startChooser();
                    }
                }
            });

            // The share text runs the same share chooser as the button, so either can be tapped.
            TextView textView = convertView.findViewById(R.id.share_article_text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MainApplication mainApplication = (MainApplication) context.getApplicationContext();
                    Activity activity = mainApplication.getCurrentActivity();
                    if (activity != null) {
                        androidx.core.app.ShareCompat.IntentBuilder builder = androidx.core.app.ShareCompat.IntentBuilder.from(activity);
                        builder.setType("text/plain");
                        builder.setChooserTitle(link.getShareTitle());
                        builder.setText(link.getShareUrl());
                        builder.startChooser();
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Detaches every old WebView from its row and destroys it, then resets the pending count so
     * the load gate starts fresh. It builds one new WebView per article but loads no page here;
     * getView starts the loads lazily. The list passed in is kept as the same reference.
     */
    public void setArticles(List<ShareLink> articles) {
        this.articles = articles;
        for (WebView old : this.webViews) {
            if (old.getParent() != null) {
                ((ViewGroup) old.getParent()).removeView(old);
            }
            old.destroy();
        }
        pendingLoads = 0;
        this.webViews.clear();
        for (ShareLink link : articles) {

            final WebView webView = new WebView(context);
            // Full width and content height, so each article's WebView grows to fit its page.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            webView.setLayoutParams(params);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setVerticalScrollBarEnabled(true);

            // JavaScript is turned on for every article page.
            webView.getSettings().setJavaScriptEnabled(true);

            webViews.add(webView);
        }
        notifyDataSetChanged();
    }

}
