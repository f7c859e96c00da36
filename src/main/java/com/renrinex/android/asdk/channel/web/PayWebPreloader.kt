package com.renrinex.android.asdk.channel.web

import android.net.Uri
import com.tencent.qqlive.module.jsapi.webview.CustomWebView
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Binds a pay page's host to its plugin config: the config's scripts are cached before the page
 * loads, and the page's states ("beforeBack", "onPageLoaded") run the script the config names.
 */
object PayWebPreloader {
    val preloadCache = HashMap<String, Entry>()

    class Entry(val hideMask: Boolean) {
        private val ready = CompletableDeferred<Unit>()

        suspend fun awaitReady() {
            ready.await()
        }

        internal fun markReady() {
            ready.complete(Unit)
        }
    }

    fun getCacheKey(uri: Uri): String? = WebResourceCache.extractHost(uri)

    /** Caches the config's scripts; pages of its hosts wait for this before they load. */
    fun preload(config: CookieConfig) {
        val entry = Entry(config.enabled)
        for (host in config.names) {
            preloadCache[host] = entry
        }
        CoroutineScope(Dispatchers.IO).launch {
            preloadCache(config) { entry.markReady() }
        }
    }

    fun callJsFunction(webView: CustomWebView, name: String, param: String?, callback: (String) -> Unit): Boolean {
        return WebResourceCache.loadFromCache(webView, name, param.orEmpty(), callback)
    }
}
