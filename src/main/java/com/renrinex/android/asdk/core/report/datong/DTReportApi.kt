/*
 * Wraps VideoReport for the SDK's custom events and public params. Every public param set through
 * setPublicParam is also kept as a string in publicParams, so applyPublicParams can push the whole
 * set to the library again later. Events go out either on the caller's thread through reportEvent,
 * or on the main looper through reportEventAsync. Network errors are sent once per distinct
 * message. Web-load events are dropped while a login or payment is running. The advertising id is
 * looked up on the shared executor and stored as the "gaid" public param.
 */
package com.renrinex.android.asdk.core.report.datong

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.tencent.qqlive.module.videoreport.VideoReport
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.log.logInfo
import com.renrinex.android.asdk.core.thread.ExecutorHolder
import com.renrinex.android.asdk.core.thread.ThreadHandlers
import java.util.Collections
import java.util.ConcurrentModificationException
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

object DTReportApi {

    @JvmField
    val logger = LoggerFactory.getLogger("DTReportApi")
    /**
     * Messages already sent by reportNetError; a null message is a valid entry too, so errors
     * without a message are reported only once in all.
     */
    private val reportedErrors: MutableSet<Any?> = Collections.synchronizedSet(HashSet())
    /**
     * Mirror of every public param, keyed by name, with each value turned into a string.
     */
    private val publicParams = ConcurrentHashMap<String, String>()

    /**
     * The advertising id lookup must run off the main thread, so it is handed to the shared
     * executor.
     */
    fun fetchGaidAsync() {
        ExecutorHolder.getSharedExecutor().execute {
            fetchGaid()
        }
    }

    @JvmStatic
    fun setPublicParam(key: String, value: Any?) {
        VideoReport.setPublicParam(key, value)
        // For a null value the mirror stores the text "null", while VideoReport itself was given
        // null.
        publicParams[key] = value.toString()
    }

    fun reportNetError(url: String, method: String, t: Throwable) {
        logger.debug("urlError url: {}, method: {}, msg: {}", url, method, t.message)
        //只上报每个错误一次
        val err = t.message
        // Dedup is by message text only: two errors with the same message on different URLs
        // produce one event, carrying the first URL.
        if (!reportedErrors.contains(err)) {
            reportedErrors.add(err)
            val eventParams = HashMap<String, String?>()
            eventParams["return_code"] = err
            eventParams["url"] = url
            eventParams["method"] = method
            reportEventAsync("net_error_result", eventParams)
        }
    }

    @JvmStatic
    fun reportEventAsync(eventName: String, eventParams: Map<out String?, *>) {
        // Keys and values are turned into strings when the posted task runs, not when it is
        // posted, so later edits to the caller's map still show up; a null key becomes "null", and
        // null values stay null.
        ThreadHandlers.getMainHandler()?.post { reportEvent(eventName, eventParams.entries.associate { it.key.toString() to it.value?.toString() }) }
    }



    @JvmStatic
    fun reportWebLoad(isWeb: Boolean, url: String) {
        // Web-load events are skipped completely while a login or payment is in progress; nothing
        // is posted.
        if(ASDKManager.isLogining() || ASDKManager.isisPaying()){
            return
        }
        // Init state is read now, on the caller's thread, so the event reflects the moment of the
        // call even though it is sent later on the main thread.
        val hasInit = ASDKManager.hasInit()
        logInfo("--reportLoadWebEvent--", "----hasInited:$hasInit, isWebView:$isWeb, url:$url, ")
        ThreadHandlers.getMainHandler()?.post {
            this.reportWebEvent(hasInit, isWeb, url)
        }
    }

    private fun reportWebEvent(hasInited: Boolean, isWebView: Boolean, url: String) {
        try {
            val params = HashMap<String, String>()
            params["hasInited"] = hasInited.toString()
            params["isWebView"] = isWebView.toString()
            params["url"] = url
            VideoReport.reportEvent("asdk_load_web_url", params)
        } catch (e: ConcurrentModificationException) {
            logger.warn("custom event report error: {}", e.message, e)
        }
    }
    private fun fetchGaid() {
        var gaid: String
        try {
            val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(ASDKManager.app)
            // A null info or id is stored as "ads_null" and any exception as "gaid_exception", so
            // the gaid param is always set to some value.
            gaid = advertisingIdInfo?.id ?: "ads_null"
        } catch (e: Exception) {
            e.printStackTrace()
            gaid = "gaid_exception"
        }
        setPublicParam("gaid", gaid)
    }

    @JvmStatic
    fun reportEvent(eventName: String, eventParams: Map<String, String?>) {
        try {
            // Only ConcurrentModificationException is caught and logged; any other exception from
            // the library reaches the caller.
            VideoReport.reportEvent(eventName, eventParams)
        } catch (e: ConcurrentModificationException) {
            logger.warn("custom event report error: {}", e.message, e)
        }
    }

    /**
     * Reports on the calling thread at once, unlike reportEventAsync, which waits for the main
     * thread.
     */
    @JvmStatic
    fun reportEventForcibly(eventName: String, eventParams: Map<String, String?>) {
        reportEvent(eventName, eventParams)
    }

    /**
     * Returns the live backing map typed as read-only, so it reflects later setPublicParam calls.
     */
    fun getPublicParams(): Map<String, String> = publicParams

    /**
     * Sets every kept public param on DataTong again.
     */
    fun applyPublicParams() {
        for ((key, value) in publicParams) {
            // Values are re-sent as their stored strings, so a param first set as a number or null
            // comes back as text.
            VideoReport.setPublicParam(key, value)
        }
    }
}
