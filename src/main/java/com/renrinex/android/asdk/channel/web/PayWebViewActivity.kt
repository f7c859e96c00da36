/*
 * Hosts a web page in a WebView with a toolbar, using the URL from the launching intent's data.
 * onCreate builds the view, creates the ApJsApi bridge and installs the page and chrome clients.
 * For hosts whose last two labels are in WebCookieUtils.allowedDomains, it writes device,
 * language, channel and risk-id cookies before the first load. The page gets onPause/onResume
 * events through the bridge. MyWebChromeClient keeps the toolbar title in step with the page and
 * injects a bundled script into matching hosts once per page load.
 */
package com.renrinex.android.asdk.channel.web

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.huawei.hms.framework.common.Logger
import com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient
import com.tencent.qqlive.module.jsapi.webview.CustomWebView
import com.tencent.qqlive.module.jsapi.webview.IWebViewFeature
import com.renrinex.android.asdk.channel.web.jsbridge.ApWebViewFeature
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.core.client.ClientUtils
import com.renrinex.android.asdk.core.log.LogUtil2
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.LoginManager2
import com.renrinex.android.asdk.core.manager.LanguageTagUtils
import com.renrinex.android.asdk.core.manager.LocaleUtils
import com.renrinex.android.asdk.core.report.beacon.QimeiManager
import com.renrinex.android.asdk.core.utils.AppSignatureUtils
import com.renrinex.android.asdk.core.utils.SpUtils
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import unnamed.ApJsApi

/**
 * Closing through back or the toolbar icon calls LoginManager2.startFetchLoginResult() first, but
 * only when the intent carried a non-empty "login_id".
 */
class PayWebViewActivity : Activity() {
    companion object {
        @JvmStatic
        val logger = LoggerFactory.getLogger("PayWebViewActivityLog")

        /**
         * Both view finders work only after setContentView has run in onCreate, since they call
         * findViewById on the inflated layout.
         */
        @JvmStatic
        fun findToolbar(activity: PayWebViewActivity): Toolbar {
            return activity.findViewById(R.id.u)
        }

        /**
         * Shares its exit logic with onBackPressed once the WebView has no history left to go back
         * to.
         */
        @JvmStatic
        fun onNavigationClick(activity: PayWebViewActivity, view: View) {
            if (activity.loginId.isNotEmpty()) {
                LoginManager2.startFetchLoginResult()
            }
            activity.finish()
        }

        @JvmStatic
        fun findWebView(activity: PayWebViewActivity): CustomWebView {
            return activity.findViewById(R.id.v)
        }
    }

    /**
     * Lazy, so the lookup happens on first use, which must come after setContentView(R.layout.k).
     */
    val toolbar: Toolbar by lazy { findToolbar(this) }
    /**
     * Pins the JVM getter name to "webView" so it does not clash with the explicit getWebView()
     * below.
     */
    @get:JvmName("webView")
    private val webView: CustomWebView by lazy { findWebView(this) }

    fun getWebView(): CustomWebView {
        return webView
    }

    /**
     * Steps back through the page history first, and leaves the activity only when there is no
     * earlier page.
     */
    override fun onBackPressed() {
        if (getWebView().canGoBack()) {
            getWebView().goBack()
        } else {
            if (loginId.isNotEmpty()) {
                LoginManager2.startFetchLoginResult()
            }
            finish()
        }
    }
    private var url: String? = null
    var jsApi: ApJsApi? = null
    /**
     * Stays "" when the intent has no "login_id" extra, because orEmpty() maps null to empty. An
     * empty value means no login result is fetched on close.
     */
    private var loginId: String = ""

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        window?.decorView?.run {
            systemUiVisibility = systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // Must run before any access to webView or toolbar, because both are lazy findViewById
        // lookups into this layout.
        setContentView(R.layout.k)

        // Created before the chrome client, which receives it through jsApi!!.
        jsApi = ApJsApi()

        // 清空headers
        ApJsApi.headers.clear()

        val webSettings = webView.settings
        // 允许WebView使用File协议
        webSettings.allowFileAccess = true
        // 支持JS的使用
        webSettings.javaScriptEnabled = true
        // 禁止通过file url加载的Javascript读取其他的本地文件
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowContentAccess = true

        webView.webViewClient = PayWebViewClient(this)
        webView.webChromeClient = MyWebChromeClient(this, jsApi!!)

        // DOM storage is turned on only for intent URLs that DomStorageUrlMatcher accepts. Every
        // other page runs with the WebView default.
        if (intent?.data != null &&
            DomStorageUrlMatcher.matchesDomStorageWhitelist(intent?.data.toString())
        ) {
            getWebView().settings.domStorageEnabled = true
        }

        this.url = intent?.data?.toString()
        this.loginId = intent.getStringExtra("login_id").orEmpty()
        // Without a data URL there is nothing to load, so the activity closes without setting up
        // the toolbar.
        if (this.url == null) {
            finish()
        } else {
            val urlLocal = this.url!!
            val cookieDomains = WebCookieUtils.reservedParams
            // Any exception during cookie setup is only printed, and the page still loads
            // afterwards.
            try {
                if (!TextUtils.isEmpty(urlLocal)) {
                    val httpUrl: HttpUrl? = urlLocal.toHttpUrlOrNull()
                    if (httpUrl != null) {
                        // 取主机名的最后两级作为cookie域
                        var topMostDomain: String = httpUrl.host
                        // Takes the last two labels of the host. For "pay.shop.example.com",
                        // index1 is the last dot and lastIndex the one before it, giving
                        // "example.com". For "example.com" or "localhost", lastIndex is -1 and the
                        // host stays whole.
                        val index1 = topMostDomain.lastIndexOf(".")
                        val lastIndex = topMostDomain.lastIndexOf(".", index1 - 1)
                        if (lastIndex >= 0) {
                            topMostDomain = topMostDomain.substring(lastIndex + 1)
                        }
                        // All cookies below are written only for allowed domains. Each is scoped
                        // to topMostDomain, so sibling subdomains share it.
                        if (WebCookieUtils.allowedDomains.contains(topMostDomain)) {
                            WebCookieUtils.filterCookies(
                                this,
                                urlLocal,
                                cookieDomains
                            )
                            // The device id is looked up in order: qimei36, then the manager's
                            // in-memory cache, then the "key_qimei_cache" preference. A value read
                            // from preferences is stored back into the cache.
                            var deviceId: String? =
                                QimeiManager.getInstance().getQimei36()
                            if (deviceId == null) {
                                Logger.e(
                                    "syncCookie",
                                    "qimei36 == null"
                                )
                                val qimeiManager: QimeiManager =
                                    QimeiManager.getInstance()
                                deviceId = qimeiManager.qimeiCache
                                if (deviceId == null) {
                                    deviceId =
                                        SpUtils.getSpString(
                                            ASDKManager.app,
                                            "key_qimei_cache"
                                        )
                                    qimeiManager.qimeiCache = deviceId
                                }
                            }
                            // The app_client_id cookie is skipped when no source gave a value. The
                            // remaining cookies are still written.
                            if (deviceId == null) {
                                Logger.e(
                                    "syncCookie",
                                    "qimei == null"
                                )
                            } else {
                                val cookie1 =
                                    WebCookieUtils.buildCookie("app_client_id", deviceId, topMostDomain)
                                WebCookieUtils.syncCookies(this, urlLocal, cookie1.toString())
                            }
                            // The android_client_id cookie is skipped when no Android ID is
                            // available.
                            val androidID: String? = AppSignatureUtils.getAndroidId(this)
                            if (androidID == null) {
                                Logger.e(
                                    "syncCookie",
                                    "androidID == null"
                                )
                            } else {
                                val androidIdCookie =
                                    WebCookieUtils.buildCookie(
                                        "android_client_id",
                                        androidID,
                                        topMostDomain
                                    )
                                WebCookieUtils.syncCookies(
                                    this,
                                    urlLocal,
                                    androidIdCookie.toString()
                                )
                            }
                            // The language cookie is built from the current locale's language tag.
                            val appLanCookie =
                                WebCookieUtils.buildCookie(
                                    "app_lang",
                                    LanguageTagUtils.getLanguageTag(
                                        LocaleUtils.getLocale()
                                    ),
                                    topMostDomain
                                )
                            WebCookieUtils.syncCookies(this, urlLocal, appLanCookie.toString())
                            val appVersionNameCookie =
                                WebCookieUtils.buildCookie(
                                    "app_client_version",
                                    "1.0.19_10019_3",
                                    topMostDomain
                                )
                            WebCookieUtils.syncCookies(this, urlLocal, appVersionNameCookie.toString())
                            val appRiskPremiumClientIdCookie =
                                WebCookieUtils.buildCookie(
                                    "app_cirsi",
                                    QimeiManager.riskSafeDeviceId,
                                    topMostDomain
                                )
                            WebCookieUtils.syncCookies(
                                this,
                                urlLocal,
                                appRiskPremiumClientIdCookie.toString()
                            )
                            val appRiskClientIdCookie =
                                WebCookieUtils.buildCookie(
                                    "app_cirdi",
                                    QimeiManager.originDeviceId,
                                    topMostDomain
                                )
                            WebCookieUtils.syncCookies(
                                this,
                                urlLocal,
                                appRiskClientIdCookie.toString()
                            )
                            val channelCookie =
                                WebCookieUtils.buildCookie(
                                    "from_channel_id",
                                    ClientUtils.getChannel(),
                                    topMostDomain
                                )
                            WebCookieUtils.syncCookies(
                                this,
                                urlLocal,
                                channelCookie.toString()
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Loading happens only after the cookies are synced, so the first request can carry
            // them.
            getWebView().loadUrl(url.toString())
            toolbar.setNavigationIcon(R.drawable.d)
            // The navigation click goes through the same login-fetch-then-finish path as back with
            // no history.
            toolbar.setNavigationOnClickListener { view ->
                onNavigationClick(this, view)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 恢复计时器并销毁 WebView
        getWebView().resumeTimers()
        getWebView().destroy()
    }

    /**
     * Pauses the WebView and its timers, then tells the page through the bridge. onResume mirrors
     * these steps.
     */
    override fun onPause() {
        super.onPause()

        if (getWebView() != null) {
            getWebView().onPause()
            getWebView().pauseTimers()
        }
        jsApi?.dispatchEvent("onPause", null)
    }

    override fun onResume() {
        super.onResume()

        if (getWebView() != null) {
            getWebView().onResume()
            getWebView().resumeTimers()
        }
        jsApi?.dispatchEvent("onResume", null)
    }

    /**
     * Registers api under the JavaScript name "ApJsBridge". As an inner class it can update the
     * outer activity's toolbar.
     */
    inner class MyWebChromeClient(context: Context, val api: ApJsApi) :
        InjectedChromeClient(
            context,
            "ApJsBridge",
            api
        ) {
        val TAG_WEB_CONSOLE = "WebConsole"
        val TAG_INJECT_DT = "InjectDT"

        /**
         * Filled from assets on first injection and reused for every later page.
         */
        private var dtSDKContent: String? = null
        private val DT_INJECT_WHITE_HOST = arrayOf(
            "webstore.corp.example",
            "webstore.example",
        )

        /**
         * Set once a page has been checked or injected, so the script runs at most once per page
         * load. It is cleared when a load restarts, when the URL changes and when progress reaches
         * 100.
         */
        private var dtInjected: Boolean = false
        private var latestUrl: String? = null

        override fun attachWebView(iWebViewFeature: IWebViewFeature?) {
            // Wraps the feature in ApWebViewFeature before the base class attaches it. A null
            // feature is passed through as null.
            super.attachWebView(iWebViewFeature?.let { ApWebViewFeature(it) })
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            view ?: return

            // Progress at or below 25 marks an early or restarting load. Injection waits until
            // later, and the flag is cleared for that load.
            if (newProgress <= 25) {
                dtInjected = false
                return
            }

            // A redirect or navigation to a new URL in the middle of a load allows a fresh
            // injection.
            if (latestUrl == null || latestUrl != view.url) {
                dtInjected = false
                latestUrl = view.url
            }
            tryInjectDtSDK(view)
            // Trace for one page: at 30 the script is injected and the flag set, at 50 nothing
            // happens, and at 100 injection is skipped and the flag cleared for the next load.
            if (newProgress == 100) {
                dtInjected = false
            }
        }

        private fun tryInjectDtSDK(webView: WebView) {
            if (dtInjected) {
                return
            }
            val url = webView.url
            try {
                // A URL with no host returns before the flag is set, so the check repeats on the
                // next progress tick.
                val host = Uri.parse(url).host ?: return
                for (it in DT_INJECT_WHITE_HOST) {
                    // Matching is by substring, so any host that contains a listed entry
                    // qualifies.
                    if (!host.contains(it)) continue
                    LogUtil2.logInfo(TAG_INJECT_DT, "try inject dt sdk into $url")

                    if (dtSDKContent == null) {
                        val inputStream = webView.context.assets.open("jsapi/dt.min.js")
                        dtSDKContent = inputStream.use { it.readBytes() }.toString(Charsets.UTF_8)
                    }
                    webView.evaluateJavascript(dtSDKContent!!) {
                        LogUtil2.logInfo(TAG_INJECT_DT, "inject succeed")
                    }
                    break
                }
                // The flag is also set for hosts that matched nothing, so each page is checked
                // only once. After an exception it stays false, so the next tick tries again.
                dtInjected = true
            } catch (e: Exception) {
                val msg = "inject failed,url=$url, e=$e"
                LogUtil2.logger.warn("tag:{" + TAG_INJECT_DT + "}, msg:{" + msg + "}")
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // The toolbar shows whatever title the page reports, and a null title clears it.
            toolbar.title = title
            logger.debug("onReceivedTitle: $title")
        }
    }
}
