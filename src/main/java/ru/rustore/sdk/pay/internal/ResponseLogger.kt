package ru.rustore.sdk.pay.internal

import android.util.Log
import javax.net.ssl.HttpsURLConnection

/**
 * Logs each response when logging is enabled and hands it to the connection hook.
 */
internal class ResponseLogger(
    private val enableLogging: Boolean,
    private val hook: HttpsConnectionHook,
) {
    fun log(connection: HttpsURLConnection, responseBody: String) {
        if (enableLogging) Log.d("RuStorePay", "${connection.url} ${connection.responseCode}: $responseBody")
        hook.onAfterResponse(connection, responseBody)
    }
}
