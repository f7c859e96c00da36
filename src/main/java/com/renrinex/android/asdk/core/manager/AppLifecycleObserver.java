/*
 * Tracks the app moving between foreground and background through the androidx lifecycle ON_START
 * and ON_STOP events. Each event sets AppLifecycleManager.registered, true for foreground. Only
 * when the matching listener list is non-empty, it then notifies every listener in that list with
 * background = !registered and calls TDDiag.syncConfig with the foreground flag.
 */
package com.renrinex.android.asdk.core.manager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.tencent.tddiag.TDDiag;
import com.renrinex.android.asdk.core.log.Logger2;

import java.util.ArrayList;

public final class AppLifecycleObserver implements LifecycleObserver {
    public AppLifecycleObserver() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        Logger2 logger = AppLifecycleManager.logger;
        logger.info("AppState : App回到前台");
        // Must be set before the loop, because each listener is passed !registered; moving it
        // after the loop would hand foreground listeners the old value.
        AppLifecycleManager.registered = true;
        logger.info("setAppIn, IsBackground: {}", Boolean.FALSE);
        ArrayList<AppStateListener> listeners = AppLifecycleManager.foregroundListeners;
        if (!listeners.isEmpty()) {
            logger.info("enter foreground");
            // This for-each loop runs over an ArrayList, so a listener that adds to or removes
            // from the list during its callback triggers ConcurrentModificationException.
            for (AppStateListener listener : listeners) {
                listener.onStateChanged(!AppLifecycleManager.registered);
            }
            // Runs only when at least one foreground listener exists; with an empty list, no
            // config sync happens.
            TDDiag.syncConfig(true);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        Logger2 logger = AppLifecycleManager.logger;
        logger.info("AppState : App进入后台");
        // Set before notifying, so each background listener receives true.
        AppLifecycleManager.registered = false;
        logger.info("setAppOut, IsBackground: {}", Boolean.TRUE);
        ArrayList<AppStateListener> listeners = AppLifecycleManager.backgroundListeners;
        if (!listeners.isEmpty()) {
            logger.info("enter background");
            for (AppStateListener listener : listeners) {
                listener.onStateChanged(!AppLifecycleManager.registered);
            }
            TDDiag.syncConfig(false);
        }
    }
}
