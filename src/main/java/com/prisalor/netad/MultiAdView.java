/*
 * A banner layout that holds one AdMob banner and one Facebook Audience Network banner and
 * switches which of them is visible. initAds builds both views hidden and must run before loadAds,
 * which requests an ad from each. Every SDK callback reads the banner order from
 * AdPlatformSettings again. Only callbacks from the network listed first change visibility: it is
 * shown when it loads, and the other banner is shown when it fails. shownNetwork tracks the
 * visible banner, with 0 for none, 1 for AdMob and 2 for Facebook.
 */
package com.prisalor.netad;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.ads.config.AdNetwork;
import app.ads.AdPlatformSettings;

public class MultiAdView extends LinearLayout {

	private Context context;
	private boolean debug;
	
	private int primaryNetwork;
	private int shownNetwork; // 0 = none, 1 = AdMob, 2 = FaceBook
	private AdView adMobView;
	private com.facebook.ads.AdView facebookView;
	
	public MultiAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// At this time there is nothing to do here for the other constructor
		// which is not called for Views defined in an XML file.
		// But this constructor is called when initializing from an XML file.
		this.context = context;
	}
	
	
	/**
	 * shownNetwork becomes 0 even when the view is null, so a show check that follows
	 * (shownNetwork != n) passes.
	 */
	private void hideAdMob() {
		if( adMobView != null ) {
			adMobView.setVisibility(View.GONE);
		}
		shownNetwork = 0;
		if( debug ) {
			Log.d( "MultiAdView", "hiding AdMob" );
		}
	}
	
	
	private void hideFacebookAd() {
		if( facebookView != null ) {
			facebookView.setVisibility(GONE);
		}
		shownNetwork = 0;
		if( debug ) {
			Log.d( "MultiAdView", "hiding FB Ads" );
		}
	}
	
	private void initFacebookAd( String fbPlacementId ) {
		if( debug ) {
			Log.d( "MultiAdView", "initFBAd" );
		}
		facebookView = new com.facebook.ads.AdView( 
				getContext(), 
				fbPlacementId, 
				AdSize.BANNER_HEIGHT_50 );
		// The banner starts hidden and appears only when a callback chooses Facebook.
		hideFacebookAd();
		facebookView.setAdListener( new AdListener() {
			// When Facebook is primary and fails, AdMob is made visible as the fallback whether or
			// not it has loaded. When AdMob is primary, this error changes nothing.
			@Override
			public void onError(Ad arg0, AdError err) {
				if( debug ) {
					Log.d( "MultiAdView", "onError: FaceBook Ads" );
					Log.d( "MultiAdView", "onError: " + err.getErrorMessage() );
				}
				refreshPrimaryPlatform();
				if( primaryNetwork == 2 ) {
					if( shownNetwork == 2 ) {
						hideFacebookAd();
					}
					if( shownNetwork != 1 ) {
						showAdMob();
					}
					
				}
			}
			
			@Override
			public void onLoggingImpression( Ad arg0 ) {
				if( debug ) {
					Log.d( "MultiAdView", "onLoggingImpression: FaceBook Ads" );
				}				
			}
			
			// With AdMob primary, a Facebook load alone never shows the banner, so Facebook
			// appears only after an AdMob failure.
			@Override
			public void onAdLoaded( Ad ad ) {
				if( debug ) {
					Log.d( "MultiAdView", "onAdLoaded: FaceBook Ads" );
				}
				refreshPrimaryPlatform();
				if( primaryNetwork == 2 ) {
					if( shownNetwork == 1 ) {
						hideAdMob();
					}
					if( shownNetwork != 2 ) {
						showFacebookAd();
					}
				}
			}
			
			@Override
			public void onAdClicked( Ad ad ) {
				if( debug ) {
					Log.d( "MultiAdView", "onAdClicked: FaceBook Ads" );
				}
			}
			
			
		});
		this.addView( facebookView );
	}
	
	private void initAdMob( String bannerAdUnitId ) {
		if( debug ) {
			Log.d( "MultiAdView", "initGoogleAd" );
		}
		adMobView = new AdView( getContext() );
		adMobView.setAdSize( com.google.android.gms.ads.AdSize.SMART_BANNER );
		adMobView.setAdUnitId( bannerAdUnitId );
		hideAdMob();
		
		adMobView.setAdListener( new com.google.android.gms.ads.AdListener() {
			
			// When AdMob is primary and fails, the Facebook banner is shown in its place, loaded
			// or not.
			@Override
			public void onAdFailedToLoad( int err ) {
				if( debug ) {
					Log.d( "MultiAdView", "onAdFailedToLoad: Google Ads" );
				}
				refreshPrimaryPlatform();
				if( primaryNetwork == 1 ) {
					if( shownNetwork == 1 ) {
						hideAdMob();
					}
					if( shownNetwork != 2 ) {
						showFacebookAd();
					} 
				}
			}
			
			// As primary, a loaded AdMob banner replaces a visible Facebook one.
			@Override
			public void onAdLoaded() {
				if( debug ) {
					Log.d( "MultiAdView", "onAdLoaded: Google Ads" );
				}
				refreshPrimaryPlatform();
				if( primaryNetwork == 1 ) {
					if( shownNetwork == 2 ) {
						hideFacebookAd();
					}
					if( shownNetwork != 1 ) {
						showAdMob();
					}
				}
			}
		} );

		MultiAdView.this.addView( adMobView );
	}
	
	/**
	 * A first entry of ADMOB gives 1; any other first entry, or an empty list, gives 2, so
	 * Facebook is the default.
	 */
	private void refreshPrimaryPlatform() {
		AdNetwork[] advertSites = AdPlatformSettings.create( context,
				new AdNetwork[] { AdNetwork.ADMOB, AdNetwork.FACEBOOK } ).getBannerPlatforms();
		if( debug ) {
			Log.d( "refreshPrimaryPlatform", "banner platform count: " + String.valueOf( advertSites.length ) );
			if( advertSites.length >= 1 ) {
				Log.d( "refreshPrimaryPlatform", "FirstType: " + advertSites[0].getDisplayName() );
			}
			if( advertSites.length >= 2 ) {
				Log.d( "refreshPrimaryPlatform", "SecondType: " + advertSites[1].getDisplayName() );
			}
		}
		
		if( advertSites.length > 0 ) {
			if( advertSites[0] == AdNetwork.ADMOB ) {
				primaryNetwork = 1;
			} else if( advertSites[0] == AdNetwork.FACEBOOK ) {
				primaryNetwork = 2;
			} else {
				primaryNetwork = 2;
			}
		} else {
			primaryNetwork = 2;
		}
	}
	
	private void showAdMob() {
		if( adMobView != null ) {
			adMobView.setVisibility(View.VISIBLE);
		}
		shownNetwork = 1;
		if( debug ) {
			Log.d( "MultiAdView", "showing AdMob" );
		}		
	}
	
	private void showFacebookAd() {
		if( facebookView != null ) {
			facebookView.setVisibility(VISIBLE);
		}
		shownNetwork = 2;
		if( debug ) {
			Log.d( "MultiAdView", "showing FB Ads" );
		}
	}
	
	/**
	 * Releases both SDK views without detaching them; initAds calls removeAllViews afterwards.
	 */
	public void destroy() {
		if( facebookView != null ) {
			facebookView.destroy();
		}
		
		if( adMobView != null ) {
			adMobView.destroy();
		}
	}
	
	public void initAds( String bannerAdUnitId, String fbPlacementId ) {
		// Every call switches logging on, and nothing in this class switches it off.
		this.debug = true;
		shownNetwork = 0;
		// A second call replaces the banners of the first instead of stacking another pair.
		destroy();
		removeAllViews();
		
		// The primary network is read here and again in each callback, so a settings change made
		// before a load result arrives still takes effect.
		refreshPrimaryPlatform();
		
		initAdMob( bannerAdUnitId );
		initFacebookAd( fbPlacementId );
	}
	
	/**
	 * Needs initAds first, since both views are used without null checks. Both banners are
	 * requested together, so the fallback is already requested when the primary fails.
	 */
	public void loadAds() {
		facebookView.loadAd();
		
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adRequestBuilder.addTestDevice( "YOUR_TEST_DEVICE_ID" );
		AdRequest adRequest = adRequestBuilder.build();
		adMobView.loadAd(adRequest);
	}
}
