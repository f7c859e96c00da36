/*
 * Exposes postMessage to WebView JavaScript and passes each received string unchanged to the
 * supplied callback.
 */
package ru.rustore.sdk.pay.internal

import android.webkit.JavascriptInterface

internal class PostMessageBridge(
    private val onPostMessageReceive: (String) -> Unit,
) {
    @JavascriptInterface
    fun postMessage(message: String) {
        onPostMessageReceive(message)
    }
}
