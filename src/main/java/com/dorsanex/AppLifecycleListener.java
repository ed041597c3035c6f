/*
 * Reacts to ON_START and ON_STOP of the lifecycle it is registered with and keeps the
 * application's inForeground flag in step. On start it asks the application's sync manager to
 * sync, to force a probability update and to check the subscription status. On stop it clears the
 * flag and schedules the app-use reminder through the data store.
 */
package com.dorsanex;

import android.util.Log;

import com.dorsanex.model2.EventType;
import com.dorsanex.util.TimeUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AppLifecycleListener implements LifecycleObserver {

    private MainApplication app;

    public AppLifecycleListener(MainApplication app) {
        this.app = app;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        Log.d(AppLifecycleListener.class.getSimpleName(), "onMoveToBackground");
        // The flag is cleared before the reminder is scheduled, so it is already false while that
        // work runs.
        app.inForeground = false;
        // The app-use reminder comes only after a day without a visit: a day from now.
        app.getDataStore().scheduleReminder(EventType.APP_USE_REMINDER, 0L, TimeUtils.currentMinutesOfDay());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        Log.d(AppLifecycleListener.class.getSimpleName(), "onMoveToForeground");
        app.inForeground = true;
        // These three sync-manager calls run on every ON_START, in this order.
        app.getSyncManager().requestSync();
        app.getSyncManager().updateProbabilitiesForced();
        app.getSyncManager().checkSubscriptionStatus();
    }
}
