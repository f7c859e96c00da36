// Stand-in for the device's WebView provider, as Robolectric shadows: WebViewFactory loads a provider
// (no Chromium here: Robolectric's deep proxy), and a WebView takes its provider from the factory and
// hands its page loads to it, as the platform's WebView does, so a hook on the factory sees them.
package com.renrinex.android.asdk.example

import android.webkit.WebView
import android.webkit.WebViewFactory
import android.webkit.WebViewFactoryProvider
import android.webkit.WebViewProvider
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers

@Implements(WebView::class)
class DeviceWebView : ShadowWebView() {
    @RealObject
    private lateinit var webView: WebView

    @Implementation
    override fun ensureProviderCreated() {
        ReflectionHelpers.setField(webView, "mProvider", ReflectionHelpers.callStaticMethod<WebViewFactoryProvider>(WebViewFactory::class.java, "getProvider").createWebView(webView, webView.PrivateAccess()))
    }

    @Implementation
    override fun loadUrl(url: String?, additionalHttpHeaders: Map<String, String>?) {
        ReflectionHelpers.getField<WebViewProvider>(webView, "mProvider").loadUrl(url, additionalHttpHeaders)
        super.loadUrl(url, additionalHttpHeaders)
    }
}

@Implements(WebViewFactory::class)
class DeviceWebViewFactory {
    companion object {
        /** Loads the provider once and keeps it in sProviderInstance, as the platform does. */
        @Implementation
        @JvmStatic
        fun getProvider(): WebViewFactoryProvider =
            ReflectionHelpers.getStaticField<WebViewFactoryProvider?>(WebViewFactory::class.java, "sProviderInstance")
                ?: ReflectionHelpers.createDeepProxy(WebViewFactoryProvider::class.java).also {
                    ReflectionHelpers.setStaticField(WebViewFactory::class.java, "sProviderInstance", it)
                }

        /** Each test is a new process: its hook wraps a new provider. */
        @Resetter
        @JvmStatic
        fun reset() = ReflectionHelpers.setStaticField(WebViewFactory::class.java, "sProviderInstance", null)
    }
}
