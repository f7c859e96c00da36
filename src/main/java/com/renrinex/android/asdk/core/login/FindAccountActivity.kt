/*
 * A full-screen WebView page with JavaScript on; it loads the companion's contactUrl, and
 * FindAccountWebViewClient handles its navigation.
 */
package com.renrinex.android.asdk.core.login

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

/**
 * 找回账号页面：WebView 打开 [contactUrl]。
 */
class FindAccountActivity : Activity() {

    companion object {
        /**
         * Shared by all instances; set it before starting the activity, because onCreate reads it
         * once.
         */
        var contactUrl: String = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = FindAccountWebViewClient(this)
        setContentView(webView)
        webView.loadUrl(contactUrl)
    }
}
