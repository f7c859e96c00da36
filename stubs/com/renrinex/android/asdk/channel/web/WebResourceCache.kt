// Placeholder until src/main/java/.../channel/web/WebResourceCache.kt compiles (web pages, issue 7): delete this file then.
package com.renrinex.android.asdk.channel.web

import java.io.InputStream

object WebResourceCache {
    var configUrl = "file:///android_asset/scripts/config.json"
    val hostConfigs = HashMap<String, CookieConfig>()

    internal fun openResourceStream(url: String): InputStream? = null

    internal fun saveToCache(url: String, html: String) {
    }

    fun register() {
    }
}
