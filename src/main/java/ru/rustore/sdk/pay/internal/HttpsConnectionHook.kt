/*
 * Callbacks around an HTTPS exchange: one before the request, one after with the response body.
 */
package ru.rustore.sdk.pay.internal

import javax.net.ssl.HttpsURLConnection

internal interface HttpsConnectionHook {
    fun onBeforeRequest(connection: HttpsURLConnection)
    fun onAfterResponse(connection: HttpsURLConnection, responseBody: String)
}
