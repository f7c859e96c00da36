package com.renrinex.android.asdk.core.manager

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer

/**
 * Watches the app's foreground/background changes (ProcessLifecycleOwner) for AppLifecycleManager.
 */
object AppManager {
    private var observer: AppLifecycleObserver? = null

    fun init(app: Application) {
        Handler(Looper.getMainLooper()).post {
            if (observer == null) {
                AppInitializer.getInstance(app).initializeComponent(ProcessLifecycleInitializer::class.java)
                observer = AppLifecycleObserver().also { ProcessLifecycleOwner.get().lifecycle.addObserver(it) }
            }
        }
    }
}
