package com.renrinex.android.asdk.core.manager

import com.renrinex.android.asdk.core.log.Logger2
import com.renrinex.android.asdk.core.log.LoggerFactory
import java.util.ArrayList

/**
 * Foreground state of the app and the listeners AppLifecycleObserver notifies on each change.
 */
object AppLifecycleManager {
    @JvmField
    val logger: Logger2 = LoggerFactory.getLogger("AppLifecycleManagerLog")

    @JvmField
    @Volatile
    var registered = false

    @JvmField
    val foregroundListeners = ArrayList<AppStateListener>()

    @JvmField
    val backgroundListeners = ArrayList<AppStateListener>()
}
