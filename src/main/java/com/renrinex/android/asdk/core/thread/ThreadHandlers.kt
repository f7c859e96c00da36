/*
 * Hands out Android Handlers: one lazily created main-looper handler, plus background handlers,
 * each on its own HandlerThread named after its ReportHandler type. createHandler keeps a per-type
 * cache, so the getters and any direct caller share one thread per type. The beacon, JNI and
 * default getters are synchronized on the object and keep their result in a field. The main
 * handler uses double-checked locking on a volatile field.
 */
package com.renrinex.android.asdk.core.thread

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.renrinex.android.asdk.core.log.logger
import java.util.Collections
import java.util.HashMap

object ThreadHandlers {

    /**
     * One handler per ReportHandler type; only successfully created handlers are put in.
     */
    private val handlerCache: MutableMap<ReportHandler, Handler?> = Collections.synchronizedMap(HashMap())

    @Volatile
    private var sMainHandler: Handler? = null
    private val sLock = Any()

    private var defaultHandler: Handler? = null

    @JvmField
    var beaconHandler: Handler? = null
    @JvmField
    var jniHandler: Handler? = null
    @JvmField
    var spareHandler: Handler? = null

    @Synchronized
    @JvmStatic
    fun getBeaconHandler(): Handler? {
        if (beaconHandler == null) {
            beaconHandler = createHandler(ReportHandler.BeaconReportHandler)
        }
        return beaconHandler
    }

    /**
     * Returns the cached handler if this type was made before. Otherwise it starts a new
     * HandlerThread, whose getLooper() blocks until the thread is running and gives null if the
     * thread died. In that case the thread is quit and null is returned, and nothing is cached, so
     * a later call tries again.
     */
    @JvmStatic
    fun createHandler(handlerType: ReportHandler): Handler? {
        if (handlerCache.containsKey(handlerType)) {
            return handlerCache[handlerType]
        }
        var handler: Handler? = null
        try {
            val handlerThread = HandlerThread(handlerType.name)
            handlerThread.start()
            val looper = handlerThread.looper
            if (looper != null) {
                handler = Handler(looper)
                handlerCache[handlerType] = handler
            } else {
                handlerThread.quit()
            }
        } catch (t: StackOverflowError) {
            logger.warn(t.message, t)
        }

        return handler
    }

    @Synchronized
    @JvmStatic
    fun getJniHandler(): Handler? {
        if (jniHandler == null) {
            jniHandler = createHandler(ReportHandler.JniReportHandler)
        }
        return jniHandler
    }

    @Synchronized
    @JvmStatic
    fun getDefaultHandler(): Handler? {
        if (defaultHandler == null) {
            defaultHandler = createHandler(ReportHandler.DefaultReportHandler)
        }
        return defaultHandler
    }

    @JvmStatic
    fun getMainHandler(): Handler? {
        // The volatile read lets callers skip the lock once the handler exists; the second check
        // inside the lock stops two threads from both creating one.
        if (sMainHandler == null) {
            synchronized(sLock) {
                if (sMainHandler == null) {
                    sMainHandler = Handler(Looper.getMainLooper())
                }
            }
        }
        return sMainHandler
    }
}
