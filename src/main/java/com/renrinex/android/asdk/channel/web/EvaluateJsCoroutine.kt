/*
 * Appends a `handle(...)` call to a script and runs it in the web view on a main-thread coroutine.
 * Both result callbacks of `evaluateJavascript` pass their value to the same block.
 */
package com.renrinex.android.asdk.channel.web

import com.tencent.qqlive.module.jsapi.webview.CustomWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun evaluateJsCoroutine(
    webView: CustomWebView,
    js: String,
    param: String?,
    block: (Any?) -> Unit
) {
    CoroutineScope(Dispatchers.Main).launch {
        // A null param gives `handle()`, while param "1" gives the script, a newline, then
        // `handle(1)`.
        val newJs = js + "\n" + "handle(" + param.orEmpty() + ")"
        webView.evaluateJavascript(newJs,
            { value ->
                block.invoke(value)
            }, { value ->
                block.invoke(value)
            })
    }
}
