/*
 * Builds the app-wide collaborators once in onCreate, hands them to screens through getters, and
 * acts as the listener for their callbacks: sync results, ad events, launch warnings, article
 * updates and subscription end. onCreate must create the CalendarModel data store before the sync
 * module, which is built around it. Inside the Audience Network ad process onCreate returns early
 * and leaves these fields null. Most callbacks act only when the current activity is a
 * MainMDActivity; robot messages that arrive while it isn't are stored in robotMessage and
 * replayed by recheckRobotMessage. Data edits go through notifyDataChanged, which updates the
 * widget, requests a sync and sets a flag that onMainActivityResumed consumes.
 */
package com.dorsanex;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.provider.Settings.Secure;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.ads.interstitial.InterstitialManager;
import app.analytics.AcceptListener;
import app.analytics.FinishListener;
import app.analytics.ImageDialog;
import app.analytics.InterstitialListener;
import app.analytics.LaunchTracker;
import app.analytics.MessageUrlHandler;
import app.analytics.WarningHandler;

import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorsanex.chart.ChartRange;
import com.dorsanex.model.AppState;
import com.dorsanex.model.ArticlePreferences;
import com.dorsanex.model.ArticleUpdateListener;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model.DataSyncModule;
import com.dorsanex.model.OperationCallback;
import com.dorsanex.model.Refreshable;
import com.dorsanex.model.SyncMarker;
import com.dorsanex.model.WebArticleFetcher;
import com.dorsanex.model2.AccountError;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SubscriptionTier;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.notification.AlarmReminderScheduler;
import com.dorsanex.storage.Database;
import com.dorsanex.storage.DatabaseProvider;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.memory.MemoryDatabase;
import com.dorsanex.database.SqliteDaoFactory;
import com.dorsanex.database.SqliteOpenHelper;
import com.dorsanex.util.AppInfo;
import com.dorsanex.util.CrashLogger;
import com.dorsanex.view.RobotView;

import java.util.ArrayList;
import java.util.Locale;

public class MainApplication extends MultiDexApplication implements DatabaseProvider, MessageUrlHandler,
		AcceptListener, WarningHandler, InterstitialListener, FinishListener, 
		app.ads.interstitial.InterstitialListener, OperationCallback, ArticleUpdateListener {
	
	/**
	 * The chart ranges are created lazily by their getters and then reused, so screens share one
	 * range object per chart for the life of the process.
	 */
	private ChartRange weightChartRange;
	/**
	 * In-memory database returned by both database getters when testMode is set; onCreate creates
	 * it only in that mode, and otherwise it stays null.
	 */
	private MemoryDatabase storage;
	private boolean testMode = false;
	private CalendarModel dataStore;
	private BitmapCache bitmapCache;
	/**
	 * Set through setCurrentActivity; the UI callbacks below check it for null and for
	 * MainMDActivity before touching any views.
	 */
	private Activity currentActivity;
	/**
	 * When true, a null passed to setCurrentActivity clears currentActivity; the interstitial path
	 * sets it false so that one null is skipped while the ad is on screen.
	 */
	private boolean skipActivityReset = true;
	private InterstitialManager adHelper;
	private WebArticleFetcher webModule;
	private Locale locale;
	private LoginSession loginSession;
	private LaunchTracker eventManager;
	/**
	 * showInterstitial reads it twice: before it starts a load, and again when the ad has loaded.
	 */
	public boolean inForeground = false;
	private DataSyncModule syncManager;
	/**
	 * Robot phase that is waiting to be shown because no MainMDActivity was current; NONE means
	 * nothing is pending.
	 */
	private RobotView.RobotPhase robotMessage;
	private boolean dataSyncing = false;
	private ChartRange cycleChartRange;
	/**
	 * True from the start of an interstitial load until the load fails, the ad is skipped, or the
	 * shown ad is dismissed; while it is true, showInterstitial starts no new load.
	 */
	private boolean interstitialLoading = false;
	private boolean paaEnabled = false;
	private boolean dataSyncComplete = false;
	private ChartRange temperatureChartRange;
	private boolean initialized = false;
	private boolean mobileAdsInitialized = false;
	private boolean proFeatureDialogPending = true;
	private boolean symptomFeatureDialogPending = false;
	/**
	 * Set by notifyDataChanged and by the set...Changed methods; onMainActivityResumed clears it
	 * when it refreshes the tabs.
	 */
	private boolean dataChanged = false;

	public MainApplication() {
		new Handler();
	}

	/**
	 * Builds the CalendarModel from an AppState that holds this application, an
	 * AlarmReminderScheduler, the value of AppInfo.getModification and Secure.ANDROID_ID. It then
	 * wires the model's listeners and starts a background lookup of the Firebase instance id.
	 */
	private void initDataStore() {
		AppState params = new AppState();
		params.setProfile(this);
		AlarmReminderScheduler tracker = new AlarmReminderScheduler(this);
		params.setTracker(tracker);
		params.setPhase(AppInfo.getModification(this));
		params.setNote(Secure.ANDROID_ID);
		dataStore = new CalendarModel(params);
		dataStore.onRemoteUpdate(new SyncMarker() {
		});
		// Each data change in the model refreshes home-screen widgets by broadcasting the standard
		// widget-update action, limited to this package.
		dataStore.setChangeListener(new Refreshable() {			
			@Override
			public void refresh() {
				Log.d("MainApplication", "onDataChanged");
				// Update widget.
				Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(getPackageName());
				sendBroadcast(intent);
			}
		});
		final MainApplication _this = this;
		// The id lookup runs on its own thread, off the main thread, and only when CrashLogger
		// reports logging as enabled; any exception goes to CrashLogger instead of escaping the
		// thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (CrashLogger.isLoggingEnabled()) {
						FirebaseAnalytics instance = FirebaseAnalytics.getInstance(_this);
						String appInstanceId = instance.getFirebaseInstanceId();
						_this.getDataStore().setFirebaseInstanceId(appInstanceId);
					}
				} catch (Exception e) {
					CrashLogger.logException(e);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Must run after initDataStore, because the sync module is given dataStore; this application
	 * receives its success and failure callbacks.
	 */
	private void initSyncManager() {
		syncManager = new DataSyncModule(dataStore, this);
		syncManager.setListener(this);
	}
	
	private void initAdHelper() {
		adHelper = new InterstitialManager(this);
		adHelper.setListener(this);
	}
	
	private void initLoginSession() {
		loginSession = new LoginSession();
	}
	
	/**
	 * The launch tracker reports legacy, accept, warning and finish events back to this
	 * application through the four listener setters.
	 */
	private void initEventManager() {
		eventManager = new LaunchTracker();
		eventManager.setLegacyListener(this);
		eventManager.setAcceptListener(this);
		eventManager.setWarningHandler(this);
		eventManager.setFinishListener(this);
	}
	
	private void initWebModule() {
		webModule = new WebArticleFetcher(this);
		webModule.setListener(this);
	}

	/**
	 * Loads the AsyncTask class on the calling thread, which is the main thread when called from
	 * onCreate, so its static setup runs there; any failure is ignored.
	 */
	private void preloadAsyncTask() {
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
	         // ignored
		}
	}
	
	private void initBitmapCache() {
		bitmapCache = new BitmapCache(getResources());
	}
	
	public ChartRange getCycleChartRange() {
		// Created on the first request with a scale of 165; later calls return the same object,
		// with whatever changes callers have made since.
		if (cycleChartRange == null) {
			cycleChartRange = new ChartRange();
			cycleChartRange.setScale(165);
		}
		return cycleChartRange;
	}

	public DataSyncModule getSyncManager() {
		return syncManager;
	}

	public Locale getLocale() {
		return locale;
	}

	public LoginSession getLoginSession() {
		return loginSession;
	}

	public LaunchTracker getEventManager() {
		return eventManager;
	}

	public boolean isPaaEnabled() {
		return paaEnabled;
	}
	
	public boolean isDataSyncComplete() {
		return dataSyncComplete;
	}
	
	public WebArticleFetcher getWebModule() {
		return webModule;
	}

	public ChartRange getWeightChartRange() {
		if (weightChartRange == null) {
			weightChartRange = new ChartRange();
		}
		return weightChartRange;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean isDataSyncing() {
		return dataSyncing;
	}

	public void ignoreFlag(boolean b) {
	}
	
	/**
	 * Shows whichever robot message was queued while no MainMDActivity was current.
	 */
	public void recheckRobotMessage() {
		Log.d("MainApplication", "recheckRobotMessage: " + robotMessage);
		if (currentActivity != null && currentActivity instanceof MainMDActivity) {
			if (robotMessage == RobotView.RobotPhase.GREETING) {
				((MainMDActivity) getCurrentActivity()).showRobotWelcome();
			} else if (robotMessage == RobotView.RobotPhase.WORKING) {
				((MainMDActivity) getCurrentActivity()).showRobotWorking();
			} else if (robotMessage == RobotView.RobotPhase.STILL_WORKING) {
				((MainMDActivity) getCurrentActivity()).showRobotStillWorking();
			}
			// The phase is reset only after a MainMDActivity handled it, so a pending message
			// survives until such an activity is current; a NONE phase matches no branch and shows
			// nothing.
			robotMessage = RobotView.RobotPhase.NONE;
		}
	}
	
	public void refreshActivityViews() {
		if (currentActivity != null && currentActivity instanceof MainMDActivity) {
			((MainMDActivity) getCurrentActivity()).refreshToolbarTitle();
			((MainMDActivity) getCurrentActivity()).refreshSharedCalendarView();
			((MainMDActivity) getCurrentActivity()).refreshCalendarButtons();
		}
	}
	
	/**
	 * Both ad getters delegate to adHelper, which onCreate sets only outside the ad process, so
	 * they need onCreate to have run there first.
	 */
	public int getInterstitialAdDelay() {
		return adHelper.getSavedDayParameter();
	}

	public boolean isInterstitialAdEnabled() {
		return adHelper.canShowInterstitial();
	}
	
	/**
	 * A non-null activity always replaces the reference. A null clears it, unless
	 * skipActivityReset was set false by the interstitial path; then the reference is kept once
	 * and the flag is re-armed, so the next null clears as usual.
	 */
	public void setCurrentActivity(Activity activity) {
		if (activity != null) {
			currentActivity = activity;
		} else {
			if (skipActivityReset) {
				currentActivity = null;
			} else {
				skipActivityReset = true;
			}
		}
	}
	
	public void setInitialLocale(Locale locale) {
		this.locale = locale;
		Log.d("MainApplication", "Setting initialLocalte to: " + locale);
	}

	public void setMainActivityActive(boolean initialized) {
		this.initialized = initialized;
	}

	@Override
	public void onStart() {
		// Refreshes the calendar view and buttons on the main screen, then shows the working
		// robot, or queues it if no main screen is current.
		Log.d("MainApplication", "onPaaProbabilityComplete");
		if (currentActivity != null && currentActivity instanceof MainMDActivity) {
			((MainMDActivity) getCurrentActivity()).refreshSharedCalendarView();
			((MainMDActivity) getCurrentActivity()).refreshCalendarButtons();
		}
		showWorkingRobot();
	}

	public void setDataSyncing(boolean b) {
		dataSyncing = b;
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	    MultiDex.install(this);
	}

	@Override
	public Database getReadDatabase() {
		// In test mode the shared in-memory store is returned; otherwise each call opens a new
		// SqliteOpenHelper and wraps its database in a fresh SqliteDaoFactory.
		if (testMode) {
			return storage;
		} else {
			SQLiteDatabase sqlite = new SqliteOpenHelper(this).getWritableDatabase();
			return new SqliteDaoFactory(sqlite);
		}
	}

	public void setPaaEnabled(boolean b) {
		paaEnabled = b;
	}
	
	@Override
	public void onError(Exception e) {
		// The localized message is logged, and any error that AccountError does not classify as
		// recoverable brings up, or queues, the still-working robot.
		Log.d("MainApplication", "onPaaProbabilityError");
		Log.d("MainApplication", e.getLocalizedMessage());
		if (!AccountError.isRecoverable(e.getMessage())) {
			showStillWorkingRobot();
		}
	}

	public void setDataSyncComplete(boolean b) {
		dataSyncComplete = b;
	}

	@Override
	public void onFinish() {
		// Runs only while a MainMDActivity is current; otherwise the subscription end leaves the
		// settings untouched. It turns off the subscription and assistant flags, saves them with
		// updateSettings(..., false), sets the profile's forecast tier to ADVANCED through
		// switchProfile, and then shows the notice and refreshes the calendar.
		if (currentActivity != null && currentActivity instanceof MainMDActivity) {
			UserSettings settings2 = dataStore.getUserSettings();
			settings2.setSubscriptionActive(false);
			settings2.setIntelligentAssistant(false);
			dataStore.updateSettings(settings2, false);
			Profile settings = dataStore.getSettings();
			settings.setPeriodForecast(SubscriptionTier.ADVANCED);
			dataStore.switchProfile(settings);
			((MainMDActivity) getCurrentActivity()).showSubscriptionEnded();
			((MainMDActivity) getCurrentActivity()).refreshSharedCalendarView();
		}
	}

	/**
	 * Loads only in the basic edition, after setMainActivityActive(true), with no active subscription, in
	 * the foreground and with a current activity. At most one load runs at a time, gated by
	 * interstitialLoading.
	 */
	@Override
	public void showInterstitial(String event) {
		adHelper.log("Loading interstitial...");
		// For free user only.
		if (AppInfo.isBasicEdition(this)) {
			if (!isInitialized()) {
				Log.d("MainApplication", "Not initialized, do not show interstitial");
				return;
			}
			if (getDataStore().getUserSettings().isSubscriptionActive()) {
				Log.d("MainApplication", "Subscription is active.");
			} else if (!inForeground) {
				Log.d("MainApplication", "App not in foreground");
			} else if (currentActivity != null) {
				// A new ad manager using the Audience Network and AdMob mediated unit ids is built
				// on every call; if a load is already in flight, it gets a listener but is never
				// loaded.
				final com.prisalor.netad.InterstitialManager manager = new com.prisalor.netad.InterstitialManager(
						currentActivity, 
						getString(R.string.fb_interstitial_unit_id),
						getString(R.string.admob_mediated_interstitial_unit_id));
				manager.setListener(new com.prisalor.netad.InterstitialListener() {
					// Retry any error once except network error.
					private boolean retryAvailable = true;
					
					@Override
					public void onLoaded(final String placementId) {
						Log.d("MainApplication", "Interstitial ad loaded");
						// Show interstitial if app still in foreground
						if (getDataStore().hasCloudAccount() && getLoginSession().isLoggedOut()) {
							Log.d("MainApplication", "Not logged in, do not show interstitial");
							interstitialLoading = false;
						} else {
							Log.d("MainApplication", "Showing interstitial");
							// Passes a timestamp 2 * 60 * 1000 = 120000 ms, two minutes after the
							// moment the ad is about to be shown.
							getLoginSession().setPermanentLogin(System.currentTimeMillis() + 2 * 60 * 1000);
							adHelper.markEventProcessed("APP_STARTED");
							// Foreground is checked again because loading finishes later. If the
							// app went to the background, the ad is not shown and the loading flag
							// is cleared so a later call can load again. When shown, the flag
							// stays set until onDismissed.
							if (inForeground) {
								// Makes the next null passed to setCurrentActivity be ignored, so
								// currentActivity survives while the ad is displayed.
								skipActivityReset = false;
								adHelper.incrementEventCount();
								adHelper.markInterstitialShown();
								manager.show();
							} else {
								interstitialLoading = false;
							}
						}
					}

					@Override
					public void onError(String placementId, int code) {
						Log.d("MainApplication", "Interstitial error " + code);
						// Cleared before any retry, so the retry load runs without the gate set.
						interstitialLoading = false;
						// Code 2 is logged as a network error and never retried. Any other code is
						// retried once by resetting the manager and loading the same placement
						// again, and a second failure is only logged.
						if (code == 2) {
							Log.d("MainApplication", "Network error, do not try to load interstitial again");
						} else if (retryAvailable) {
							Log.d("MainApplication", "Unknown error, try to load interstitial again");
							retryAvailable = false;
							manager.reset();
							manager.loadInterstitial(placementId);
						} else {
							Log.d("MainApplication", "Unknown error, already tried once, doing nothing");
						}
					}
					
					@Override
					public void onDismissed(String placementId) {
						Log.d("MainApplication", "Interstitial closed");
						// The shown time is marked again on close, so markInterstitialShown runs
						// both when the ad is shown and when it is dismissed.
						interstitialLoading = false;
						adHelper.markInterstitialShown();
					}
				});
				// Checked only after the listener is attached; when a load is already running,
				// this call does nothing more.
				if (!interstitialLoading) {
					Log.d("MainApplication", "interstitialIsLoading = false");
					interstitialLoading = true;
					manager.loadInterstitial(null);
				} else {
					Log.d("MainApplication", "interstitialIsLoading = true");
				}
			} else {
				adHelper.log("No current activity, can't create interstitial ad request");
			}
		}
	}

	/**
	 * Shows the message at once on a MainMDActivity, or otherwise stores it for
	 * recheckRobotMessage, replacing any message already queued; onSubscriptionActivated and
	 * showWorkingRobot follow the same pattern.
	 */
	public void showStillWorkingRobot() {
		if (currentActivity != null && currentActivity instanceof MainMDActivity) {
			((MainMDActivity) getCurrentActivity()).showRobotStillWorking();
		} else {
			robotMessage = RobotView.RobotPhase.STILL_WORKING;
		}
	}

	@Override
	public boolean handleUrl(String url) {
	    // Returns true only when it showed the image dialog, which needs a current activity and a
	    // password-protected data store; in every other case it returns false.
	    if (currentActivity != null) {
		    if (getDataStore().isPasswordProtected()) {
		    	new ImageDialog(currentActivity, url, CyleviaResourceIds.close_dialog).show();
		    	return true;
		    }
	    }
		return false;
	}
	
	@Override
	public void onCreate() {
        super.onCreate();
        
        // Set before the ad-process check, so robotMessage is not null even when onCreate returns
        // early.
        robotMessage = RobotView.RobotPhase.NONE;
        
        // The Audience Network SDK also runs in a process of its own, which creates this
        // Application too; there nothing else is built, and every other field keeps its default.
        if (AudienceNetworkAds.isInAdsProcess(this)) {
        	return;
        }
        
        preloadAsyncTask();
                
		// initDataStore must come before initSyncManager, which passes dataStore on to the sync
		// module.
		initLoginSession();
		
		initEventManager();
		// Create storage only for test purposes.
		if (testMode) {
			storage = new MemoryDatabase();
		}
		// Create and init delegates.
		initBitmapCache();
		initDataStore();
		initAdHelper();
		initSyncManager();
		initWebModule();

		// If reading the configuration locale throws, the exception is swallowed and getLocale
		// returns null.
		try {
			setInitialLocale(getResources().getConfiguration().locale);
		} catch (Exception e) {
		}
		
		// Setup initial tab.
		PreferenceStore preferenceStore = new PreferenceStore(getApplicationContext());
		// Tab 0 is selected when the user chose to start on home, and tab 1 otherwise; this runs
		// on every process start.
		if (preferenceStore.isStartWithHome()) {
			preferenceStore.setSelectedTab(0);
		} else {
			preferenceStore.setSelectedTab(1);
		}
        
		// Process app start.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener(this)); 
	}

	public void trackEvent(String screenName) {
		adHelper.trackEvent(screenName);
	}

	// Robot callbacks.
	
	public void onSubscriptionActivated() {
		// The greeting is shown now on the main screen, or queued as GREETING for
		// recheckRobotMessage.
		if (currentActivity != null && currentActivity instanceof MainMDActivity) {
			((MainMDActivity) getCurrentActivity()).showRobotWelcome();
		} else {
			robotMessage = RobotView.RobotPhase.GREETING;
		}
	}

	public void showWorkingRobot() {
		if (currentActivity != null && currentActivity instanceof MainMDActivity) {	
			((MainMDActivity) getCurrentActivity()).showRobotWorking();
		} else {
			robotMessage = RobotView.RobotPhase.WORKING;
		}
	}

	public void refreshMainTab() {
		if (currentActivity != null && currentActivity instanceof MainMDActivity) {
			((MainMDActivity) getCurrentActivity()).showNeedAccountDialog();
		}
	}

	public void requestAd() {
		adHelper.markInterstitialTime();
	}

	public ChartRange getTemperatureChartRange() {
		if (temperatureChartRange == null) {
			temperatureChartRange = new ChartRange();
		}
		return temperatureChartRange;
	}

	public BitmapCache getBitmapCache() {
		return bitmapCache;
	}

	public CalendarModel getDataStore() {
		return dataStore;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	@Override
	public Database getWriteDatabase() {
		// Same test-mode switch as getReadDatabase; outside test mode each call opens its own
		// helper and wraps it in a new SqliteDaoFactory.
		if (testMode) {
			return storage;
		} else {
			SQLiteDatabase sqlite = new SqliteOpenHelper(this).getReadableDatabase();
			return new SqliteDaoFactory(sqlite);
		}
	}

	@Override
	public void onFinished() {
		Log.d("MainApplication", "NET LOG response received");
		if (currentActivity != null && currentActivity instanceof MainMDActivity) {
			((MainMDActivity) getCurrentActivity()).refreshCalendarButtons();
		}
	}

	@Override
	public void onLatestArticleUpdated() {
		Log.d("MainApplication", "onWebModuleComplete");
		// The article flag is read twice: a new article is scheduled in the data store in any
		// case, and the buttons are refreshed only if a MainMDActivity is also current.
		if (ArticlePreferences.create(this).hasNewArticle()) {
			dataStore.scheduleNewArticle();
		}
		if (currentActivity != null && currentActivity instanceof MainMDActivity) {
			if (ArticlePreferences.create(this).hasNewArticle()) {
				((MainMDActivity) getCurrentActivity()).refreshCalendarButtons();
			}
		}
	}

	@Override
	public void onAccept(boolean status) {
		// Writes the accepted status under the key "status" in a private preferences file (mode
		// 0); commit writes synchronously, so the value is stored before this returns.
		final String PREFS_NAME = "accTOTept";		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME.replace("TOT", ""), 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("status", status);
		editor.commit();
	}

	public void refreshHome() {
		if (currentActivity != null && currentActivity instanceof MainMDActivity) {
			((MainMDActivity) getCurrentActivity()).showSubscriptionScreen();
		}
	}

	@Override
	public void onFailure(Exception e) {
		Log.d("MainApplication", "onPaaDataSyncError");
		// A recoverable account error resets the cloud state. Shared profiles are cleaned up with
		// an empty list, the model reloads, the main views refresh, the stored cloud sharing and
		// account are cleared, and the user settings are marked for a probability update with
		// cloud sync off.
		if (AccountError.isRecoverable(e.getMessage())) {
			// Reset cloud data and log out.
			getDataStore().cleanupSharedProfiles(new ArrayList<Integer>());
			getDataStore().refresh();
			
			refreshActivityViews();
			
			PreferenceStore preferenceStore = new PreferenceStore(this);
			preferenceStore.setCloudSharingData(false);
			preferenceStore.clearAccount();
			
			UserSettings settings2 = getDataStore().getUserSettings();
			settings2.setProbabilityUpdateNeeded(true);
			settings2.setCloudSync(false);
			getDataStore().updateSettings(settings2, false);
		}
		// The network error is shown for every failure, recoverable or not, whenever a
		// MainMDActivity is current.
		if (currentActivity != null && e != null && currentActivity instanceof MainMDActivity) {
			((MainMDActivity) getCurrentActivity()).showNetworkError(e);
		}
	}
	
	@Override
	public void onSuccess() {
		Log.d("MainApplication", "onPaaDataSyncComplete");
		if (currentActivity != null && currentActivity instanceof MainMDActivity) {
			 ((MainMDActivity) getCurrentActivity()).refreshSharedCalendarView();
			 ((MainMDActivity) getCurrentActivity()).refreshCalendarButtons();
		}
	}
	
	@Override
	public void onWarning(String message, final boolean finishActivity) {
		// Without a current activity the warning is dropped, since the dialog needs an activity
		// context.
		if (currentActivity != null) {
			// Captured now, because currentActivity may point to another screen by the time the
			// dialog closes.
			final Activity warningActivity = currentActivity;
			AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Finishes the activity that showed the warning.
					if (finishActivity) {
						warningActivity.finish();
					}
				}
			});
			builder.setMessage(message);
			builder.setPositiveButton(
					getString(R.string.close), new DialogInterface.OnClickListener() {                            
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Pressing Close dismisses the dialog, which runs the dismiss listener and so
					// applies finishActivity as well.
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	@Override
	public void onInterstitial(int status) {
	}

	// The services the screens ask for. Reminders, forecasts and the profile list all live in the
	// data model, so these hand out the same CalendarModel under the names the callers use.

	public CalendarModel getNotificationScheduler() {
		return dataStore;
	}

	public CalendarModel getReminderScheduler() {
		return dataStore;
	}

	public CalendarModel getReminders() {
		return dataStore;
	}

	public CalendarModel getNotificationHelper() {
		return dataStore;
	}

	public CalendarModel getCalendarCache() {
		return dataStore;
	}

	public CalendarModel getCalendarUpdater() {
		return dataStore;
	}

	public CalendarModel getProfileCache() {
		return dataStore;
	}

	public MainApplication getChangeNotifier() {
		// Returns this application, whose notifyDataChanged handles change notification.
		return this;
	}

	public MainApplication getDataChangeNotifier() {
		return this;
	}

	/**
	 * Re-arms every reminder of every profile, after a reboot.
	 */
	public void rescheduleNotifications() {
		dataStore.rescheduleNotifications();
	}

	/**
	 * A change of the user's data updates the widget, is sent to the cloud, and makes the main
	 * screen refresh its tabs when it comes back.
	 */
	public void notifyDataChanged() {
		// The widget broadcast uses the action from Screen.WIDGET_UPDATE and is limited to this
		// package; syncManager must already be set, which onCreate does outside the ad process.
		sendBroadcast(new Intent(Screen.WIDGET_UPDATE.actionName(this)).setPackage(getPackageName()));
		syncManager.requestSync();
		dataChanged = true;
	}

	public void setDataChanged(boolean changed) {
		dataChanged = changed;
	}

	public void setPeriodsChanged(boolean changed) {
		// Periods and symptoms share the single dataChanged flag, so either one triggers the same
		// tab refresh.
		setDataChanged(changed);
	}

	public void setSymptomsChanged(boolean changed) {
		setDataChanged(changed);
	}

	/**
	 * Reads the records again after an editor wrote them.
	 */
	public void refreshData() {
		dataStore.refresh();
	}

	public void refreshSymptomData() {
		refreshData();
	}

	/**
	 * Replays a pending robot message, and refreshes the tabs when data changed meanwhile.
	 */
	public void onMainActivityResumed() {
		// The robot message is replayed first; dataChanged is cleared only when a MainMDActivity
		// is current, so a change made while another screen is in front waits for the main screen.
		recheckRobotMessage();
		if (dataChanged && currentActivity instanceof MainMDActivity) {
			dataChanged = false;
			((MainMDActivity) currentActivity).refreshTabContent();
		}
	}

	public boolean isMobileAdsInitialized() {
		return mobileAdsInitialized;
	}

	public void setMobileAdsInitialized(boolean initialized) {
		mobileAdsInitialized = initialized;
	}

	public boolean isProFeatureDialogPending() {
		// proFeatureDialogPending starts true and symptomFeatureDialogPending starts false; this
		// class only stores both flags for its callers.
		return proFeatureDialogPending;
	}

	public void setProFeatureDialogPending(boolean pending) {
		proFeatureDialogPending = pending;
	}

	public boolean isSymptomFeatureDialogPending() {
		return symptomFeatureDialogPending;
	}

	public void setSymptomFeatureDialogPending(boolean pending) {
		symptomFeatureDialogPending = pending;
	}
}
