/*
 * Callback asked to show an interstitial, given a warning delay.
 */
package app.analytics;

public interface InterstitialListener {
    void onInterstitial(int warningDelay);
}
