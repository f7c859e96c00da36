package com.renrinex.android.asdk.example

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.pay.internal.PaymentJsBridge
import java.net.HttpURLConnection
import java.net.URL

/**
 * The web page's own side, its script, which no WebView here runs: `page <call> [json|text]` calls
 * the JS bridge of the page on screen as the page's script does. The web pay page ("ApJsBridge"):
 * `page toast|setHeader|getPayInfo [json]`, and `page return done|cancel`, its pay result (the page
 * sends the player back to the app by its return link of that id). The RuStore captcha page
 * ("Android"): `page pass` (the page tells the server, then the SDK) and `page fail [reason]`.
 */
class PageCommands(private val host: Host) {

    fun run(args: List<String>): Boolean {
        if (args[0] != "page") return false
        val web = host.findWebView(host.currentActivity()?.window?.decorView) ?: return true.also { host.report("page", "no page on screen") }
        val url = shadowOf(web).lastLoadedUrl ?: ""
        val call = args.getOrNull(1) ?: ""
        val rest = args.drop(2).joinToString(" ")
        val pay = shadowOf(web).getJavascriptInterface("ApJsBridge") as? InjectedChromeClient.JsBridge
        val captcha = shadowOf(web).getJavascriptInterface("Android") as? PaymentJsBridge
        when {
            pay != null && call == "return" -> {
                // the return link of this id on the page the server serves at the page's address
                val html = URL(url).openStream().use { it.readBytes().toString(Charsets.UTF_8) }
                val link = Regex("id=\"$rest\" href=\"([^\"]+)\"").find(html)?.groupValues?.get(1)
                    ?: return true.also { host.report("page", "no link $rest on $url") }
                val handled = navigate(web, link)
                host.report("page", "goes to $link" + if (handled) "" else " (left to the page)")
            }
            pay != null -> host.report("page", "$call answers ${pay.invoke(call, rest.ifEmpty { "{}" })}")
            captcha != null && call == "pass" -> {
                // as the page's script: it tells the server the check is passed, then the SDK
                val post = URL(url.substringBefore("?") + "/passed").openConnection() as HttpURLConnection
                post.requestMethod = "POST"
                val code = try { post.responseCode } finally { post.disconnect() }
                if (code == 200) captcha.handleSuccessPassing() else captcha.handleError("check failed: $code")
                host.report("page", "check sent, server answers $code")
            }
            captcha != null && call == "fail" -> {
                captcha.handleError(rest.ifEmpty { "check failed" })
                host.report("page", "check failed")
            }
            else -> host.report("page", "no bridge call '$call' on $url")
        }
        host.pump(1500)
        return true
    }

    companion object {
        /** The page navigates: the WebView asks its client first, as for a link the player taps. */
        fun navigate(web: WebView, url: String): Boolean = (shadowOf(web).webViewClient as WebViewClient).shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
    }
}
