package ru.rustore.sdk.pay.internal

import android.webkit.JavascriptInterface

/**
 * A bridge class that communicates between JS from web view and Kotlin code
 */
class PaymentJsBridge internal constructor(
    private val onSuccess: SuccessPassingHandler,
    private val onClose: CloseHandler,
    private val onErrorReceived: WebErrorHandler
) {

    /**
     * Only annotated methods are reachable from page JavaScript, and WebView calls them off the
     * main thread.
     */
    @JavascriptInterface
    fun handleSuccessPassing() {
        onSuccess()
    }

    @JavascriptInterface
    fun close() {
        onClose()
    }

    @JavascriptInterface
    fun handleError(errorResponse: String) {
        // The raw error string is forwarded unparsed.
        onErrorReceived(errorResponse)
    }
}
