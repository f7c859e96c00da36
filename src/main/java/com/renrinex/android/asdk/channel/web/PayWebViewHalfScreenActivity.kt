/*
 * Hosts a payment web page in a window that fills the lower two thirds of the screen in portrait
 * and two thirds of the width in landscape. onCreate sets up the web view and installs a page
 * client plus a chrome client, which injects a bundled script into pages on listed hosts. It then
 * loads the intent's data URI, first waiting for any PayWebPreloader entry stored under the same
 * cache key. Back presses and mask taps ask the page through a "beforeBack" JavaScript call, and
 * the returned string decides the outcome: going back in history, or starting DialogActivity with
 * a callback URI for success, cancel or a plain return.
 */
package com.renrinex.android.asdk.channel.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient
import com.tencent.qqlive.module.jsapi.webview.CustomWebView
import com.tencent.qqlive.module.jsapi.webview.IWebViewFeature
import com.renrinex.android.asdk.channel.web.jsbridge.ApWebViewFeature
import com.renrinex.android.asdk.core.DialogActivity
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.core.log.LogUtil2
import com.renrinex.android.asdk.core.log.Logger2
import com.renrinex.android.asdk.core.log.LoggerFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.ApJsApi

class PayWebViewHalfScreenActivity : Activity() {
    companion object {
        val logger: Logger2 = LoggerFactory.getLogger("PayWebViewHalfScreenActivity")
    }

    /**
     * These views are looked up lazily, so none may be touched before setContentView runs in
     * onCreate.
     */
    internal val webView by lazy { findViewById<CustomWebView>(R.id.v) }
    private val maskView by lazy { findViewById<View>(R.id.j) }
    private val containerView by lazy { findViewById<ConstraintLayout>(R.id.t) }
    private val toolbarView by lazy { findViewById<View>(R.id.s) }
    /**
     * Top padding used in portrait; updateLayout sets it and the insets listener reads it. It
     * stays 0 until updateLayout first runs.
     */
    private var halfHeight = 0
    private var jsApi: ApJsApi? = null
    /**
     * Holds the coroutine that waits on a preloaded entry, so onDestroy can cancel it.
     */
    private var loadJob: Job? = null

    /**
     * The base class exposes api to the page under the name "ApJsBridge". This client also hides
     * the toolbar and refreshes the mask whenever a title arrives.
     */
    inner class MyWebChromeClient(context: Context, val api: ApJsApi) : InjectedChromeClient(context, "ApJsBridge", api) {
        val TAG_WEB_CONSOLE = "WebConsole"
        val TAG_INJECT_DT = "InjectDT"
        /**
         * Matching is by substring of the host, so any host containing one of these strings, such
         * as "pay.shop.example.net", qualifies.
         */
        private val DT_INJECT_WHITE_HOST = arrayOf("internal.shop.example", "shop.example")
        private var latestUrl: String? = null
        /**
         * Script text read from assets once and reused for every later injection.
         */
        private var dtSDKContent: String? = null
        /**
         * Reset when a load restarts, the URL changes or a load reaches 100, so the script runs at
         * most once per stretch of updates above 25 for one URL.
         */
        private var dtInjected = false

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            updateMaskVisibility(view?.url)
            toolbarView.visibility = View.GONE
            logger.debug("onReceivedTitle: $title")
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            view ?: return
            // Progress at or below 25 counts as not started, so injection is re-armed and skipped
            // for now.
            if (newProgress <= 25) {
                // 还没开始加载
                dtInjected = false
                return
            }
            // A different URL re-arms injection, so the new page gets the script too.
            if (latestUrl == null || latestUrl != view?.url) { //init
                dtInjected = false
                latestUrl = view?.url
            }
            tryInjectDtSDK(view)
            // Clearing the flag at 100 lets a later load of the same URL inject again.
            if (newProgress == 100) {
                //结束加载
                dtInjected = false
            }
        }

        private fun tryInjectDtSDK(view: WebView) {
            if (dtInjected) {
                return
            }
            val currentUrl = view.url
            try {
                // A URL with no host, such as "about:blank", returns here without setting the
                // flag, so later updates try again.
                val host = Uri.parse(currentUrl).host ?: return
                val contains = DT_INJECT_WHITE_HOST.any {
                    host.contains(it)
                }
                if (contains) {
                    LogUtil2.logInfo(TAG_INJECT_DT, "try inject dt sdk into $currentUrl")
                    if (dtSDKContent == null) {
                        val instream = view.context.assets.open("jsapi/dt.min.js")
                        dtSDKContent = instream.use { String(it.readBytes()) }
                    }
                    view.evaluateJavascript(dtSDKContent!!) {
                        LogUtil2.logInfo(TAG_INJECT_DT, "inject succeed")
                    }
                }
                // The flag is also set for hosts that are not listed, so each page is checked only
                // once. An exception leaves the flag false, so the next update retries.
                dtInjected = true
            } catch (e: Exception) {
                val message = "inject failed,url=${currentUrl}, " + "e=${e}"
                LogUtil2.logger.warn("tag:{$TAG_INJECT_DT}, msg:{$message}")
            }
        }

        /**
         * Wraps the feature in ApWebViewFeature before the base class attaches it.
         */
        override fun attachWebView(webview: IWebViewFeature?) {
            super.attachWebView(webview?.let { ApWebViewFeature(it) })
        }
    }


    @SuppressLint("JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = Color.WHITE

        window?.decorView?.apply {
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setContentView(R.layout.l)

        jsApi = ApJsApi()
        // headers is reached through the class, not this instance, so it is cleared before the new
        // page starts.
        ApJsApi.headers.clear()
        val webSettings = webView.settings
        webSettings.allowFileAccess = true
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowContentAccess = true
        webView.webViewClient = PayWebViewClient2(this)
        webView.webChromeClient = MyWebChromeClient(this, jsApi!!)
        // DOM storage is enabled only for intent URLs that DomStorageUrlMatcher accepts.
        if (intent?.data != null && DomStorageUrlMatcher.matchesDomStorageWhitelist(intent?.data.toString())) {
            webView.settings.domStorageEnabled = true
        }

        val uri = intent?.data
        // With no URI the activity finishes here, after the clients are set but before any
        // listeners or layout.
        if (uri == null) {
            return finish()
        }
        // A mask tap sends beforeBack with "true", and the answer takes the same path as a back
        // press with no history.
        maskView.setOnClickListener {
            PayWebPreloader.callJsFunction(webView, "beforeBack", true.toString()) {
                onResult(it)
            }
        }
        // Portrait only: the bottom system inset is taken from the top padding. With halfHeight
        // 800 and an inset of 120, the padding becomes 680; an inset larger than halfHeight clamps
        // it to 0.
        fun applyBottomInset(v: View, insets: WindowInsets): WindowInsets {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                val bottom = insets.systemWindowInsetBottom

                val topPadding = (halfHeight - bottom).coerceAtLeast(0)

                containerView.setPadding(0, topPadding, 0, 0)
            }
            return insets
        }
        window.decorView.setOnApplyWindowInsetsListener { v, insets ->
            applyBottomInset(v, insets)
        }

        window?.decorView?.apply {
            systemUiVisibility = systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        // Must run before any insets pass, because it sets the halfHeight that the listener
        // subtracts from.
        updateLayout()
        fun loadUri() {
            webView.loadUrl(uri.toString());
        }
        logger.debug("-start---pay---url:" + uri);
        // If parsing fails, the page loads at once and the preload cache is never checked.
        val pageUri = try {
            Uri.parse(uri.toString())
        } catch (e: Throwable) {
            loadUri()
            return
        }
        val cacheKey = PayWebPreloader.getCacheKey(pageUri)
        val entry = if (cacheKey != null) PayWebPreloader.preloadCache[cacheKey] else null
        if (entry == null) {
            loadUri()
        } else {
            // a preloaded entry exists: wait for it before loading the page
            loadJob = CoroutineScope(Dispatchers.Main).launch {
                entry.awaitReady()
                loadUri()
            }
        }
    }

    override fun onBackPressed() {
        // While the toolbar still shows (a received title hides it), back reports a cancel without
        // asking the page, and the activity stays open.
        if (toolbarView.visibility == View.VISIBLE) {
            launchCancelCallback()
            return
        }
        // With history, beforeBack gets "false"; unless the page answers succeed, canceled or
        // "true", the web view goes back one page.
        if (webView.canGoBack()) {
            PayWebPreloader.callJsFunction(webView, "beforeBack", false.toString()) { result ->
                onBeforeBackResult(result)
            }
        } else {
            PayWebPreloader.callJsFunction(webView, "beforeBack", true.toString()) { result ->
                handleCallbackResult(result)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayout()
    }

    /**
     * Integer division is used in both cases. With a landscape width of 2400 the window width is
     * 1600 and padding is cleared; with a portrait height of 2400 the top padding is 800.
     */
    private fun updateLayout() {
        val orientation = resources.configuration.orientation
        val screenWidth: Int
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                screenWidth = (resources.displayMetrics.widthPixels / 3) * 2
                containerView.setPadding(0, 0, 0, 0)
            }

            else -> {
                screenWidth = WindowManager.LayoutParams.MATCH_PARENT
                //让 WebView 的可视区域∶ 整个屏幕高度减去 WebView 距离屏幕顶部的距离。
                halfHeight = resources.displayMetrics.heightPixels / 3
                containerView.setPadding(0, halfHeight, 0, 0)
            }
        }

        val lp = window.attributes
        lp.width = screenWidth
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
    }

    override fun onDestroy() {
        super.onDestroy()
        loadJob?.cancel()
        loadJob = null
        if (webView != null) {
            // pauseTimers and resumeTimers act on all WebViews in the process, so timers are
            // resumed before destroying to undo the pause from onPause.
            webView.resumeTimers()
            webView.destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        if (webView != null) {
            webView.onPause()
            webView.pauseTimers()
        }
        // The page learns of the pause only after its timers have already stopped.
        jsApi?.dispatchEvent("onPause", null)
    }

    override fun onResume() {
        super.onResume()
        if (webView != null) {
            webView.onResume()
            webView.resumeTimers()
        }
        jsApi?.dispatchEvent("onResume", null)
    }

    // Hides the mask when the preloaded entry for this url asks for it
    internal fun updateMaskVisibility(url: String?) {
        // An empty or unparsable URL keeps the mask visible; only a cached entry with hideMask set
        // hides it.
        if (url.isNullOrEmpty()) {
            maskView.visibility = View.VISIBLE
            return
        }
        val pageUri = try {
            Uri.parse(url)
        } catch (e: Throwable) {
            maskView.visibility = View.VISIBLE
            return
        }
        val cacheKey = PayWebPreloader.getCacheKey(pageUri)
        val entry = if (cacheKey != null) PayWebPreloader.preloadCache[cacheKey] else null
        maskView.visibility = if (entry != null && entry.hideMask) View.GONE else View.VISIBLE
    }

    private fun onBeforeBackResult(result: String) {
        // "true" means the page handled back itself; any other unhandled answer goes back in
        // history.
        if (!handleResultStatus(result) && result != "true") {
            webView.goBack()
        }
    }

    private fun handleCallbackResult(result: String) {
        // Any answer other than succeed, canceled or "true" sends a status-free callback URI to
        // DialogActivity. The key is the debug name when one is set, otherwise the package name.
        if (!handleResultStatus(result) && result != "true") {
            val debugKey = if (WebChannel.DEBUG_PACKAGE_NAME_NAME != null) WebChannel.DEBUG_PACKAGE_NAME_NAME else packageName
            val dataUri =
                Uri.parse("${debugKey}.asdkcallback://common")
            val intent = Intent(this, DialogActivity::class.java)
            intent.data = dataUri
            startActivity(intent)
            DialogActivity.isLoginCallback = false
        }
    }

    private fun onResult(result: String) {
        handleCallbackResult(result)
    }

    private fun handlePayResult(result: String) {
        handleResultStatus(result)
    }

    private fun handleResultStatus(result: String): Boolean {
        // Compares against the text with its quotes included, so a page answer of succeed must
        // arrive as "\"succeed\"".
        if (result == "\"succeed\"") {
            val debugKey = if (WebChannel.DEBUG_PACKAGE_NAME_NAME != null) WebChannel.DEBUG_PACKAGE_NAME_NAME else packageName
            val dataUri =
                Uri.parse("${debugKey}.asdkcallback://common?status=succeed")
            val intent = Intent(this, DialogActivity::class.java)
            intent.data = dataUri
            startActivity(intent)
            DialogActivity.isLoginCallback = false
            return true
        } else if (result == "\"canceled\"") {
            launchCancelCallback()
            return true
        }
        return false
    }

    /**
     * With package com.a.b, only URIs with scheme "com.a.b.asdkcallback" go to DialogActivity, and
     * then this activity finishes. Any other URI returns false for the caller to handle.
     */
    internal fun handleCallbackUri(uri: Uri): Boolean {
        val debugKey = if (WebChannel.DEBUG_PACKAGE_NAME_NAME != null) WebChannel.DEBUG_PACKAGE_NAME_NAME else packageName
        if (uri.scheme == "${debugKey}.asdkcallback") {
            val intent = Intent(this, DialogActivity::class.java)
            intent.data = uri
            startActivity(intent)
            DialogActivity.isLoginCallback = false
            finish()
            return true
        }
        return false
    }

    internal fun notifyPageLoaded(): Boolean {
        // Returns whatever callJsFunction returns. The page's answer acts only when it is succeed
        // or canceled.
        return PayWebPreloader.callJsFunction(webView, "onPageLoaded", null) { result -> handlePayResult(result) }
    }

    private fun launchCancelCallback() {
        // Uses the same status-free URI as handleCallbackResult, and this activity is not finished
        // here.
        val dataUri =
            Uri.parse("${if (WebChannel.DEBUG_PACKAGE_NAME_NAME != null) WebChannel.DEBUG_PACKAGE_NAME_NAME else packageName}.asdkcallback" + "://common")
        val intent = Intent(this, DialogActivity::class.java)
        intent.data = dataUri
        startActivity(intent)
        DialogActivity.isLoginCallback = false
    }

}
