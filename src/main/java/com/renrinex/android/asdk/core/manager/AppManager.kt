/*
 * Adds one AppLifecycleObserver to the process lifecycle.
 */
package com.renrinex.android.asdk.core.manager

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Watches the app's foreground/background changes (ProcessLifecycleOwner, started by androidx.startup's
 * InitializationProvider) for AppLifecycleManager.
 */
object AppManager {
    private var observer: AppLifecycleObserver? = null

    fun init(app: Application) {
        // Lifecycle observers must be added on the main thread; the null check also runs there, so
        // repeated init calls add the observer only once.
        Handler(Looper.getMainLooper()).post {
            if (observer == null) {
                observer = AppLifecycleObserver().also { ProcessLifecycleOwner.get().lifecycle.addObserver(it) }
            }
        }
    }
}
