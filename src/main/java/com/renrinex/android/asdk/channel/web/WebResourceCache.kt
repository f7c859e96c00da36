package com.renrinex.android.asdk.channel.web

import android.content.res.AssetManager
import android.net.Uri
import android.util.Log
import com.tencent.qqlive.module.jsapi.webview.CustomWebView
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.rainbow.RainbowConfig
import com.renrinex.android.asdk.core.rainbow.StringCallback
import com.renrinex.android.asdk.core.utils.DigestHolder
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object WebResourceCache : StringCallback {
    var pendingList: List<Any?>? = null
    var configUrl = "file:///android_asset/scripts/config.json"
    val hostConfigs = HashMap<String, CookieConfig>()
    val callbackUrls = mutableSetOf("https://open.sdk-host.example/asdk-pay-success-callback.html", "https://test-admin.sdk-host.example/asdk-pay-success-callback.html")
    internal fun extractHost(uri: Uri): String? {
        return uri.host?.let {
            if (it.startsWith("www.")) {
                it.removePrefix("www.")
            } else {
                uri.host
            }
        }
    }

    internal fun saveToCache(url: String, html: String) {
        val file = cacheFileFor(url)
        // Parent directories are created first. Any write failure is swallowed, which leaves the
        // resource uncached.
        runCatching {
            file.parentFile?.mkdirs()
            file.writeText(html)
        }
    }

    /**
     * If any lookup step fails (page URL, host, host config, entry for state, or stream), the
     * callback gets "false" and the method returns false at once. Otherwise it returns true before
     * the content is read, and the callback fires later.
     */
    fun loadFromCache(webView: CustomWebView, state: String, js: String, callback: (String) -> Unit): Boolean {
        val c = callback
        val url = webView.url
        if (url == null) {
            c("false")
            return false
        }
        val uri = try {
            Uri.parse(url)
        } catch (e: Exception) {
            c("false")
            return false
        }
        val host = extractHost(uri)
        if (host == null) {
            c("false")
            return false
        }
        val config = hostConfigs[host]
        if (config == null) {
            c("false")
            return false
        }
        val resUrl = config.extras[state]
        if (resUrl == null) {
            c("false")
            return false
        }

        val input = openResourceStream(resUrl)
        if (input == null) {
            c("false")
            return false
        }
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                val content = input.use { it.readBytes() }.toString(Charsets.UTF_8)
                // Only network streams are written to the cache; asset streams and already-cached
                // file streams are not saved again.
                if (input !is AssetManager.AssetInputStream && input !is FileInputStream) {
                    saveToCache(resUrl, content)
                }
                withContext(Dispatchers.Main) {
                    // The script runs on the main thread with the content and js, and its result
                    // reaches the callback as a string.
                    evaluateJsCoroutine(webView, content, js) { c(it.toString()) }
                }
            }.getOrElse {
                // If reading or the script fails, the exception text is passed to the callback on
                // the IO thread, not the main thread.
                c(it.toString())
            }
        }
        return true
    }

    /**
     * For http and https URLs, a cached copy is used before the network, and URL.openStream
     * connects before it returns. Unknown schemes and any error while opening give null.
     */
    internal fun openResourceStream(url: String): InputStream? {
        val context = ASDKManager.app
        return runCatching {
            if (url.startsWith("file:///android_asset/")) {
                context.assets.open(
                    url.removePrefix("file:///android_asset/"),
                )
            } else if (url.startsWith("https://") || url.startsWith("http://")) {
                val file = cacheFileFor(url)
                if (file.exists()) {
                    file.inputStream()
                } else {
                    URL(url).openStream()
                }
            } else {
                null
            }
        }.getOrNull()
    }

    internal fun cacheFileFor(url: String): File {
        val app = ASDKManager.app
        var s = ""
        val md =
            try {
                MessageDigest.getInstance("MD5")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("apkpatch-MD5", "toMD5Byte, MessageDigest.getInstance crash!")
                null
            }
        val source = md?.let {
            try {
                md.digest(url.toByteArray(charset("UTF-8")))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                Log.e("apkpatch-MD5", "toMD5Byte, source.getBytes crash!")
                null
            }
        }

        // The 16-byte digest becomes a 32-character name, two characters per byte, each looked up
        // by nibble in DigestHolder.hexChars. For example, byte 0xAB is -85, whose int 0xFFFFFFAB
        // shifted with ushr 4 is 0x0FFFFFFA, masked to 10; its low nibble is 11, giving dig[10]
        // and then dig[11].
        if (source != null && source.size == 16) {
            val str = CharArray(32)
            var k = 0
            val dig = DigestHolder.hexChars
            var i = 0
            while (i < 16) {
                val byte0 = source[i]
                str[k++] = dig[byte0.toInt() ushr 4 and 0xf]
                str[k++] = dig[byte0.toInt() and 0xf]
                i++
            }
            s = String(str)
        }
        return File(app.cacheDir, "webChannelPlugin/$s")
    }

    /**
     * Entries are split on commas without trimming, and because callbackUrls is a set, duplicates
     * are dropped.
     */
    private fun addCallbackUrls(urls:String) {
        if (urls.isNotEmpty()) {
            callbackUrls.addAll(urls.split(","))
        }
    }

    /**
     * Receives updates to webChannelPluginConfig; an empty value keeps the current configUrl.
     */
    override fun onMessage(keyValue: String) {
        if (keyValue.isEmpty()) {
            return
        }
        configUrl = keyValue
    }

    fun register() {
        // The stored value is applied right away, so configUrl is already set before the
        // asynchronous request answers.
        val configUrl = RainbowConfig.getConfig("webChannelPluginConfig")
        if (!configUrl.isNullOrEmpty()) {
            this.configUrl = configUrl
        }
        val instance = RainbowConfig
        instance.requestConfig("webChannelPluginConfig", this)

        val callbackUrls = RainbowConfig.getConfig("webChannelCallbackUrls")
        if (!callbackUrls.isNullOrEmpty()) {
            this.callbackUrls.addAll(callbackUrls.split(","))
        }
        // Updates are merged into the existing set rather than replacing it.
        instance.requestConfig("webChannelCallbackUrls", StringCallback {
            addCallbackUrls(it)
        })
    }
}
