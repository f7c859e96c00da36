/*
 * Routes navigations in the half-screen payment WebView. An http(s) URL that starts with one of
 * WebResourceCache.callbackUrls is rebuilt from its "next" parameter and offered to the activity's
 * handleCallbackUri. Any other scheme goes to that method first and otherwise to an external app
 * through ACTION_VIEW. Remaining web links are reloaded with ApJsApi.headers when there are any,
 * or else the activity's mask is updated. The shared activity supplies the webView and the
 * callback, mask and page-loaded hooks.
 */
package com.renrinex.android.asdk.channel.web

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.renrinex.android.asdk.core.thread.ThreadHandlers
import unnamed.ApJsApi

class PayWebViewClient2(
    @JvmField val activity: PayWebViewHalfScreenActivity
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        activity.notifyPageLoaded()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Returning false lets the WebView load the URL itself, which happens when the request,
        // URL or scheme is missing.
        if (request == null) return false
        PayWebViewHalfScreenActivity.logger.debug("======shouldOverrideUrlLoading==2===${request.url}")
        
        val uri = request.url ?: return false
        val scheme = uri.scheme ?: return false
        
        // 检查是否是回调URL
        if (scheme == "https" || scheme == "http") {
            val url = uri.toString()
            val callbackUrls = WebResourceCache.callbackUrls
            if (!callbackUrls.isNullOrEmpty()) {
                // find returns the first prefix in list order, and the test is a case-sensitive
                // startsWith.
                val matchedPrefix = callbackUrls.find { url.startsWith(it) }
                if (matchedPrefix != null) {
                    // 从 "next" 参数中获取实际的回调 URL
                    var actualCallbackUrl: String? = null
                    val nextParam = uri.getQueryParameter("next")
                    if (nextParam != null) {
                        // 从当前 URL 中获取除 "next" 外的其他参数
                        val otherParams = uri.queryParameterNames.filter { it != "next" }
                            .map { key -> "${Uri.encode(key)}=${Uri.encode(uri.getQueryParameter(key))}" }
                            .joinToString("&")
                        
                        // 合并参数：如果 nextParam 已经包含 "?"，则用 "&" 连接，否则用 "?" 连接
                        actualCallbackUrl = if (nextParam.contains("?")) {
                            "$nextParam&$otherParams"
                        } else {
                            "$nextParam?$otherParams"
                        }
                    }
                    
                    // 尝试处理实际的回调 URL，解析或处理出错时视为未处理
                    val handled = if (actualCallbackUrl != null) {
                        try {
                            activity.handleCallbackUri(Uri.parse(actualCallbackUrl))
                        } catch (e: Exception) {
                            false
                        }
                    } else {
                        false
                    }
                    // A prefix match that the activity does not handle goes on to the header and
                    // mask steps below.
                    if (handled) {
                        return true
                    }
                }
            }
        } else {
            // 非 http(s) 链接交由外部应用打开
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                // The activity gets the first chance at custom-scheme URIs, and the external
                // intent is started only when it declines.
                if (activity.handleCallbackUri(uri)) {
                    return true
                }
                if (request.url.toString().startsWith("weixin://wap")) {
                    // 跳转微信后延迟隐藏 WebView
                    ThreadHandlers.getMainHandler()!!.postDelayed({ hideLoadingView(activity) }, 2000L)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Non-http(s) URLs are always consumed, even if no activity could be started, so the
            // WebView never loads them itself.
            return true
        }
        
        // 将 jsBridgeHeaders 的值添加到请求 Headers 中
        if (ApJsApi.headers.isNotEmpty()) {
            // The URL is loaded again through loadUrl so that the extra headers are sent, and
            // returning true cancels the original navigation.
            activity.webView.loadUrl(request.url.toString(), ApJsApi.headers)
            return true
        }

        // This step is reached only when no headers are configured.
        activity.updateMaskVisibility(uri.toString())
        
        return false
    }

    companion object {
        @JvmStatic
        fun hideLoadingView(activity: PayWebViewHalfScreenActivity) {
            activity.webView.visibility = View.GONE
        }
    }
}
