/*
 * Wraps another IWebViewFeature and forwards each call to it unchanged, with one exception.
 * publishEventToH5 builds a javascript: URL that calls ApJsBridge._handleMessageFromQQLive with
 * the event name, logs it and runs it through the delegate's loadJavaScript.
 */
package com.renrinex.android.asdk.channel.web.jsbridge

import android.content.Context
import com.tencent.qqlive.module.jsapi.JSAPILog
import com.tencent.qqlive.module.jsapi.webview.IWebViewFeature
import com.renrinex.android.asdk.core.log.LogUtil2

class ApWebViewFeature(@JvmField val delegate: IWebViewFeature) : IWebViewFeature {
    override fun publishEventToH5(eventName: String) {
        // eventName is inserted raw, without quotes, so the caller must pass text that is already
        // a valid JavaScript argument, such as a quoted string or a JSON object.
        val jsCode = "javascript:ApJsBridge._handleMessageFromQQLive($eventName)"
        LogUtil2.logDebug("ApWebViewFeature", jsCode)
        try {
            delegate.loadJavaScript(jsCode)
        } catch (e: Exception) {
            // A delegate failure is logged and swallowed, so publishing an event does not throw to
            // the caller; the other forwarding methods have no such catch.
            JSAPILog.e("ApWebViewFeature", e)
        }
    }

    override fun callJSFunction(msg: String?, extra: String?) {
        delegate.callJSFunction(msg, extra)
    }

    override fun hidden() {
        delegate.hidden()
    }

    override fun show() {
        delegate.show()
    }

    override fun isTbsCore(): Boolean {
        return delegate.isTbsCore
    }

    override fun loadJavaScript(js: String?) {
        delegate.loadJavaScript(js)
    }

    override fun addJavascriptInterface(jsApi: Any?, namespace: String?) {
        delegate.addJavascriptInterface(jsApi, namespace)
    }

    override fun closeH5() {
        delegate.closeH5()
    }

    override fun reload() {
        delegate.reload()
    }

    override fun goBack() {
        delegate.goBack()
    }

    override fun canGoBack(): Boolean {
        return delegate.canGoBack()
    }

    override fun getTbsCoreVersion(): Int {
        return delegate.getTbsCoreVersion()
    }

    override fun setX5VideoParams(key: String?, value: Any?): Boolean {
        return delegate.setX5VideoParams(key, value)
    }

    override fun getContext(): Context? {
        return delegate.context
    }

    override fun getUrl(): String? {
        return delegate.url
    }
}
