/*
 * Downloads every http or https resource listed in a CookieConfig's extras that has no cache file
 * yet, stores it as UTF-8 text, and then calls back on the main thread.
 */
package com.renrinex.android.asdk.channel.web

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 将线上地址的资源缓存到本地
 */
suspend fun preloadCache(cookieConfig: CookieConfig, callback: () -> Unit) {
    for (url in cookieConfig.extras.values) {
        if ((url.startsWith("https://") || url.startsWith("http://")) && !WebResourceCache.cacheFileFor(
                url
            ).exists()
        ) {
            // A URL that cannot be opened is skipped, and a failed read or write is ignored, so
            // one bad entry never stops the rest or the callback.
            val inputStream = WebResourceCache.openResourceStream(url) ?: continue
            try {
                inputStream.use { it.readBytes().toString(Charsets.UTF_8) }.let {
                    WebResourceCache.saveToCache(url, it)
                }
            } catch (additional: Throwable) {
                // 单个资源缓存失败时忽略
            }
        }
    }
    // Only the callback moves to Main; the downloads run on the caller's dispatcher.
    withContext(Dispatchers.Main) {
        callback()
    }
}
