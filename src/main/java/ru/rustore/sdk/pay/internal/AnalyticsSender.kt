package ru.rustore.sdk.pay.internal

import android.util.Log

/**
 * The SDK's analytics sink: events go to the log.
 */
internal class AnalyticsSender {
    fun send(eventName: String, params: Map<String, Any?>) {
        Log.i("RuStorePayAnalytics", "$eventName $params")
    }

    /** An event of the screen [screenName]. */
    fun postAnalyticsEvent(screenName: String, eventName: String, params: Map<String, String>) {
        send(eventName, params + ("screenName" to screenName))
    }
}
