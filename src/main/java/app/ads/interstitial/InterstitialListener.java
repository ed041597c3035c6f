/*
 * Callback the manager uses to request an interstitial for a named event.
 */
package app.ads.interstitial;

public interface InterstitialListener {
    public void showInterstitial(String event);
}
