/*
 * Reads an HTTPS connection's whole response body as text, logs it, and wraps URL, status code and
 * body in a NetworkResponse.
 */
package ru.rustore.sdk.pay.internal

import java.io.InputStreamReader

import javax.net.ssl.HttpsURLConnection

internal fun HttpsURLConnection.readResponse(logger: ResponseLogger): NetworkResponse {
    // Status 400 and above, e.g. 404, is read from errorStream; lower codes, e.g. 200 or 302, from
    // inputStream.
    val inputStream = if (responseCode >= 400) errorStream else this.inputStream
    return inputStream.use {
        val responseBody = InputStreamReader(it).use { responseReader -> responseReader.readText() }
        logger.log(this, responseBody)
        NetworkResponse(
            url = url,
            code = responseCode,
            body = responseBody,
        )
    }
}
