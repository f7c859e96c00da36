/*
 * Decides how the payment WebView handles navigation. http and https loads stay in the WebView and
 * are reloaded with extra headers when there are any. Every other scheme is consumed: it is either
 * routed to the SDK's own callback dialog or handed to an external app.
 */
package com.renrinex.android.asdk.channel.web

import android.content.Intent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.renrinex.android.asdk.core.DialogLauncher
import com.renrinex.android.asdk.core.thread.ThreadHandlers
import unnamed.ApJsApi

class PayWebViewClient (private val activity: PayWebViewActivity) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (request == null) {
            return false
        }
        PayWebViewActivity.logger.debug("======shouldOverrideUrlLoading==1===" + request.url)
        val uri = request.url ?: return false
        val scheme = uri.scheme ?: return false
        // When ApJsApi has headers, the URL is reloaded through the activity's WebView so they are
        // sent, and returning true cancels the original load. Without headers, the WebView loads
        // the URL itself.
        if (scheme == "https" || scheme == "http") {
            if (ApJsApi.headers.isNotEmpty()) {
                activity.getWebView().loadUrl(request.url.toString(), ApJsApi.headers)
                return true
            }
            return false
        }
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            // The package-specific callback scheme closes the payment page and passes the URI to
            // DialogLauncher instead of leaving the app.
            if (uri.scheme == activity.packageName + ".asdkcallback") {
                DialogLauncher.openDialog(activity, uri)
                activity.finish()
                return true
            }
            val targetUrl = request.url.toString()
            if (targetUrl.startsWith("weixin://wap")) {
                // For this prefix, the WebView is hidden on the main thread after 2000 ms while
                // the external app takes over.
                ThreadHandlers.getMainHandler()!!.postDelayed({ hideWebView(activity) }, 2000)
            }
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // Clearing the component and selector keeps this an implicit, browsable-only
            // ACTION_VIEW for the URI.
            intent.component = null
            intent.selector = null
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    companion object {
        fun hideWebView(activity: PayWebViewActivity) {
            activity.getWebView().visibility = View.GONE
        }
    }
}
