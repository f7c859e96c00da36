/*
 * Implements both HttpsConnectionHook callbacks as no-ops, so requests and responses pass through
 * unread and unchanged.
 */
package ru.rustore.sdk.pay.internal

import javax.net.ssl.HttpsURLConnection

internal class ConnectionInterceptor : HttpsConnectionHook {
    override fun onAfterResponse(
        connection: HttpsURLConnection,
        responseBody: String
    ) {
    }

    override fun onBeforeRequest(connection: HttpsURLConnection) {
    }

}
