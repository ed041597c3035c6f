/*
 * Decides when to request an interstitial ad, using event rules read from AppEventConfig, the time
 * since the last interstitial and the app's total record count. trackEvent records each event and
 * then runs checkEvents, which calls the listener when the rules allow. For that call to reach a
 * listener, setListener has to run first. markInterstitialTime or markInterstitialShown sets the
 * timestamp that spaces interstitials apart. canShowInterstitial is a separate, stricter check.
 */
package app.ads.interstitial;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import app.ads.config.EventType;

import app.events.AppEvent;
import app.events.AppEventConfig;

import com.dorsanex.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class InterstitialManager {

    private static String TAG = "AdvEventHandler";

    private Context context;

    /**
     * seenEvents holds each tracked name once, while eventHistory keeps every call in order,
     * duplicates included.
     */
    private List<String> seenEvents;
    private List<String> eventHistory;
    private List<String> pendingEvents;

    private String currentEvent;
    private int eventCount = 0;
    private long lastInterstitialTime = 0L;

    private InterstitialListener listener;


    public InterstitialManager(Context context) {
        super();
        new Handler();
        this.context = context;
        this.seenEvents = new ArrayList();
        this.eventHistory = new ArrayList();
        this.pendingEvents = new ArrayList();
    }

    /**
     * Builds a fresh config on each call. An interstitialDelay of -1 means "do not show". It is
     * replaced only when more than the default delay, in seconds, has passed since the last
     * interstitial: by the APP_STARTED event's delay when that event exists, or by 500 otherwise.
     * For example, a default delay of 60 with the last interstitial 30 s ago leaves -1, so nothing
     * is shown.
     */
    private void checkEvents() {
        AppEventConfig config = AppEventConfig.create(context);

        // check for APP_STARTED event
        int interstitialDelay = -1;
        AppEvent appStartEvent = config.findEvent(EventType.INTERSTITIAL, "APP_STARTED");

        int defaultDelay = config.getDelay(EventType.INTERSTITIAL);
        if (appStartEvent != null) {
            if(lastInterstitialTime != 0L) {
                log("checkEvents: lastInterstitialTime - " + lastInterstitialTime);
            }
            if(lastInterstitialTime < System.currentTimeMillis() - (defaultDelay * 1000)) {
                interstitialDelay = appStartEvent.getDelay();
            }
        } else {
            if(lastInterstitialTime < System.currentTimeMillis() - (defaultDelay * 1000)) {
                interstitialDelay = 500;
            }
        }

        if (interstitialDelay > -1) {
            boolean showInterstitial = true;

            // check recordsCnt
            AppEvent counterToShowEvent = config.findEvent(EventType.INTERSTITIAL, "COUNTER_TO_SHOW_INTERSTITIALS");
            if (counterToShowEvent != null) {
                // This event's delay field holds a record-count threshold. When it is positive,
                // showing is blocked until the stored record total exceeds it: a threshold of 10
                // blocks at 10 records and allows at 11.
                int recCountOnServer = counterToShowEvent.getDelay();
                log("recCountOnServer: " + recCountOnServer);
                if (recCountOnServer > 0) {
                    int totalRecordCount = ((MainApplication) context.getApplicationContext()).getDataStore().getTotalRecordCount();
                    log("totalRecordCount: " + totalRecordCount);
                    if (recCountOnServer >= totalRecordCount) {
                        log("Disable interstitial due record count");
                        showInterstitial = false;
                    }
                }
            }

            if (showInterstitial) {
                // The listener always receives "APP_STARTED", whatever event was tracked;
                // interstitialDelay is only logged.
                listener.showInterstitial("APP_STARTED");
                log("checkEvents: interstitialDelay: " + String.valueOf(interstitialDelay));
            }
        }
    }

    /**
     * Every call can trigger a request, so repeated events are spaced only by
     * lastInterstitialTime, which changes only through the two mark methods.
     */
    public void trackEvent(String event) {
        this.currentEvent = event;
        this.eventHistory.add(this.currentEvent);
        log("currentEvent: ".concat(this.currentEvent));
        if (!seenEvents.contains(this.currentEvent)) {
            seenEvents.add(this.currentEvent);
        }
        checkEvents();
    }

    public void markEventProcessed(String event) {
        log("eventProcessed: " + event);
        // List.remove(Object) removes one occurrence per call, so the loop repeats until no copy
        // of the event remains.
        while (pendingEvents.contains(event)) {
            pendingEvents.remove(event);
        }
    }

    public void markInterstitialTime() {
        lastInterstitialTime = System.currentTimeMillis();
    }

    public void incrementEventCount() {
        eventCount++;
    }

    public void log(String message){
        Log.d(TAG, message);
    }

    public int getSavedDayParameter() {
        AppEventConfig config = AppEventConfig.create(context);
        AppEvent event = config.findEvent(EventType.INTERSTITIAL, "DAY_PARAMETER_SAVED");
        if (event != null){
            return event.getDelay();
        }
        return 0;
    }

    /**
     * Returns true only on API 21 or later when DAY_PARAMETER_SAVED exists and the record
     * threshold is positive and below the total record count. Unlike checkEvents, a threshold of 0
     * here gives false rather than leaving interstitials unblocked.
     */
    public boolean canShowInterstitial() {
        // disable for API < 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;

        AppEventConfig config = AppEventConfig.create(context);
        if (config.findEvent(EventType.INTERSTITIAL, "DAY_PARAMETER_SAVED") != null) {
            // check recordsCnt
            AppEvent counterToShowEvent = config.findEvent(EventType.INTERSTITIAL, "COUNTER_TO_SHOW_INTERSTITIALS");
            if (counterToShowEvent != null) {
                int recCountOnServer = counterToShowEvent.getDelay();
                if (recCountOnServer > 0
                        && recCountOnServer < ((MainApplication) context.getApplicationContext()).getDataStore().getTotalRecordCount()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the same timestamp as markInterstitialTime and also logs the stored value.
     */
    public void markInterstitialShown() {
        this.lastInterstitialTime = System.currentTimeMillis();
        Log.d(TAG, "setInterstitialShown(): " + lastInterstitialTime);
    }
}
