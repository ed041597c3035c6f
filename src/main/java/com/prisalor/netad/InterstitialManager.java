/*
 * Loads and shows one interstitial at a time from either the AdMob or the Facebook Audience
 * Network SDK. The network comes from the order in AdPlatformSettings. primaryNetwork is the
 * network the next load uses and activeNetwork the one loading or loaded, with 0 meaning none, 1
 * AdMob and 2 Facebook. Callers call setListener, then loadInterstitial, then show after onLoaded,
 * and call reset to clear the active network.
 */
package com.prisalor.netad;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import app.ads.config.AdNetwork;
import app.ads.AdPlatformSettings;

public class InterstitialManager {
	
	private Activity activity;
	private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
	private InterstitialAd facebookAd;
	private InterstitialListener listener;
	
	private int primaryNetwork;
	private int activeNetwork;
	
	public InterstitialManager( Activity activity, String fbPlacementId, String adMobUnitId ) {
		this.activity = activity;
		facebookAd = new InterstitialAd( this.activity, fbPlacementId );
		adMobInterstitial = new com.google.android.gms.ads.InterstitialAd( this.activity );
		adMobInterstitial.setAdUnitId( adMobUnitId );
		
		activeNetwork = 0;
		primaryNetwork = 0;
		refreshPrimaryNetwork();
	}
	
	/**
	 * Acts only while no network is active. Starting from 0, it takes the first listed network:
	 * AdMob gives 1, and anything else or an empty list gives 2. Otherwise it may switch to the
	 * other network, and always does so when fewer than two are listed. For example, [ADMOB,
	 * FACEBOOK] gives 1 at construction, 2 after a reset and 1 after the next.
	 */
	private void refreshPrimaryNetwork() {
		Log.d( "MultiInterstitial", "refreshPrimaryNetwork" );
		AdNetwork[] advertSites = AdPlatformSettings.create( activity, 
				new AdNetwork[] { AdNetwork.ADMOB, AdNetwork.FACEBOOK } ).getInterstitialPlatforms();
		Log.d( "refreshPrimaryPlatform", "interstitial platform count: " + String.valueOf( advertSites.length ) );
		if( activeNetwork == 0 && primaryNetwork == 0 ) {
			if( advertSites.length > 0 ) {
				if( advertSites[0] == AdNetwork.ADMOB ) {
					primaryNetwork = 1;
					Log.d( "MultiInterstitial", "refreshPrimaryNetwork: ADMOB" );					
				} else {
					primaryNetwork = 2;
					Log.d( "MultiInterstitial", "refreshPrimaryNetwork: FB" );					
				}
			} else {
				primaryNetwork = 2;
				Log.d( "MultiInterstitial", "refreshPrimaryNetwork: FB" );
			}
		} else if( activeNetwork == 0 && primaryNetwork == 2 ) {
			if( advertSites.length > 1 ) {
				if( advertSites[0] == AdNetwork.FACEBOOK ) {
					if( advertSites[1] == AdNetwork.ADMOB ) {
						primaryNetwork = 1;
						Log.d( "MultiInterstitial", "refreshPrimaryNetwork: AdMob" );
					}
				} else if( advertSites[0] == AdNetwork.ADMOB ) {
					primaryNetwork = 1;
					Log.d( "MultiInterstitial", "refreshPrimaryNetwork: AdMob" );
				}				
			} else {
				primaryNetwork = 1;
			}
		} else if( activeNetwork == 0 && primaryNetwork == 1 ) {
			if( advertSites.length > 1 ) {
				if( advertSites[0] == AdNetwork.ADMOB ) {
					if( advertSites[1] == AdNetwork.FACEBOOK ) {
						primaryNetwork = 2;
						Log.d( "MultiInterstitial", "refreshPrimaryNetwork: FB" );
					}
				} else if( advertSites[1] == AdNetwork.ADMOB ) {
					primaryNetwork = 2;
					Log.d( "MultiInterstitial", "refreshPrimaryNetwork: FB" );
				}				
			} else {
				primaryNetwork = 2;
			}
		}
	}
		
	public void loadInterstitial( final String placement ) {
		// An active network left over from a network error is reused, so the retry stays on the
		// same SDK.
		if( activeNetwork == 0 ) {
			activeNetwork = primaryNetwork;
		}
		if( activeNetwork == 1 ) {
			// load AdMob
			Log.d( "MultiInterstitial", "loading AdMob interstitial" );
			// The listener is set again on each load and reports the latest placement; setListener
			// must be called before any callback fires.
			adMobInterstitial.setAdListener( new AdListener() {
				@Override
				public void onAdLoaded() {
					listener.onLoaded( placement );
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode) {
					// Any other failure clears activeNetwork, so the next load starts from
					// primaryNetwork.
					if( errorCode != 2 ) { // 2=NETWORK_ERROR (no internet connection)
						activeNetwork = 0;
					}
					listener.onError( placement, errorCode );
				}
				
				@Override public void onAdClosed() {
					listener.onDismissed( placement );
				};
			} );
			AdRequest.Builder builder = new AdRequest.Builder();
			builder.addTestDevice( "YOUR_TEST_DEVICE_ID" );
			AdRequest adRequest = builder.build();
			adMobInterstitial.loadAd(adRequest);
		} else if( activeNetwork == 2 ) {
			// load facebook ad
			Log.d("MultiInterstitial", "loading FB interstitial");
			facebookAd.setAdListener( new InterstitialAdListener() {

				@Override
				public void onAdClicked(Ad arg0) {
				}

				@Override
				public void onAdLoaded( Ad unused ) {
					listener.onLoaded( placement );
				}

				@Override
				public void onError(Ad arg0, AdError err ) {
					// error code: 1000 => no network comms
					Log.d( "MultiInterstitial", 
							"FB interstital error: " + err.getErrorMessage() + " - " + err.getErrorCode() );
					// Facebook code 1000 maps to severity 2, matching AdMob's network error, and
					// every other code maps to 0. Facebook errors leave activeNetwork set.
					int severity = 0;
					if( err.getErrorCode() == 1000 ) {
						severity = 2; // NETWORK_ERROR
					}
					listener.onError( placement, severity );
					
				}

				@Override
				public void onInterstitialDismissed( Ad unused ) {
					listener.onDismissed( placement );
					
				}

				@Override
				public void onInterstitialDisplayed(Ad arg0) {
				}

				@Override
				public void onLoggingImpression(Ad arg0) {
				}
				
			} );
			facebookAd.loadAd();
		}
	}
		
	/**
	 * activeNetwork must be cleared first, or refreshPrimaryNetwork changes nothing.
	 */
	public void reset() {
		activeNetwork = 0;
		refreshPrimaryNetwork();
	}
	
	public void setListener( InterstitialListener listener ) {
		this.listener = listener;
	}
	
	/**
	 * The first branch sets activeNetwork to 0, so at most one ad is shown per call; nothing
	 * checks that it finished loading.
	 */
	public void show() {
		if( activeNetwork == 1 ) {
			adMobInterstitial.show();
			activeNetwork = 0;
		}
		if( activeNetwork == 2 ) {
			facebookAd.show();
			activeNetwork = 0;
		}
	}
}
