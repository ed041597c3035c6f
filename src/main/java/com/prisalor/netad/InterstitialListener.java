/*
 * Callbacks from InterstitialManager, each tagged with the placement passed to loadInterstitial.
 */
package com.prisalor.netad;

public interface InterstitialListener {
	void onError( String placement, int severity );
	void onDismissed( String placement );
	void onLoaded( String placement );
}
