/*
 * Holds the status, body and URL of one HTTPS answer; `rawBody` and `jsonString` both return
 * `body`.
 */
package ru.rustore.sdk.pay.internal

import java.net.URL

internal data class NetworkResponse(
    val url: URL,
    val code: Int,
    val body: String,
) {
    val rawBody: String get() = body
    val jsonString: String get() = body
}
