/*
 * Routes lifecycle events to an AppLifecycleListener by direct calls. callMethods sends ON_START
 * to onMoveToForeground and ON_STOP to onMoveToBackground, returns at once for the onAny pass and
 * ignores every other event. When a MethodCallsLogger is supplied, each call runs only if the
 * logger approves it. With no logger the call is made directly.
 */
package com.dorsanex;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Dispatches lifecycle events to an {@link AppLifecycleListener}.
 */
public class AppLifecycleListener_LifecycleAdapter implements GeneratedAdapter {
    final AppLifecycleListener mReceiver;

    AppLifecycleListener_LifecycleAdapter(AppLifecycleListener receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            // The listener has no ON_ANY handlers, so the onAny pass has nothing to dispatch.
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // A null logger means no approval step, so the handler is called directly.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                mReceiver.onMoveToBackground();
            }
            return;
        }
    }
}
