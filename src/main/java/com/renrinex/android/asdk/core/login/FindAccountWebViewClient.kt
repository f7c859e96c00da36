/*
 * Decides which links the find-account WebView loads itself. Http and https links return false and
 * load in place. Any other scheme is handed to an app through ACTION_VIEW and reported as handled.
 * A missing request, URL or scheme also returns false.
 */
package com.renrinex.android.asdk.core.login

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class FindAccountWebViewClient(private val activity: FindAccountActivity) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        Log.d("", "==shouldOverrideUrlLoading==${request?.url}")
        request ?: return false
        val url: Uri = request.url ?: return false
        val scheme: String = url.scheme ?: return false
        // hand non-http(s) links to an external app
        if (!scheme.equals("https") && !scheme.equals("http")) {
            val intent = Intent(Intent.ACTION_VIEW, url)
            // NEW_TASK lets the intent start outside the current task; a failure to start it is
            // only logged, and the link still counts as handled.
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()

                Log.d("", "==shouldOverrideUrlLoading=exception=${e.message}")
            }
            return true
        }
        return false
    }
}
