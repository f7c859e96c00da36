/*
 * Exposes methods that web pages in a WebView can call, and sends events back to those pages.
 * setHeader and getPayInfo first check that the current page's host is on an internal allowlist,
 * and reply "not allowed" otherwise. Headers set by a page and the payment data live in
 * companion-level fields, so every instance shares them. dispatchEvent pushes a named event with
 * an optional payload to the page.
 */
package unnamed

import android.net.Uri
import android.view.Gravity
import android.webkit.WebView

import com.tencent.qqlive.module.jsapi.api.BaseJsApi
import com.tencent.qqlive.module.jsapi.api.H5Message
import com.tencent.qqlive.module.jsapi.api.JsApiMethod
import com.tencent.qqlive.module.jsapi.api.JsCallback
import com.renrinex.android.asdk.base.ToastHelper
import com.renrinex.android.asdk.channel.web.jsbridge.JsBridgeResponse
import com.renrinex.android.asdk.core.R

import org.json.JSONObject

class ApJsApi : BaseJsApi() {
    companion object {
        const val INJECT_NAME = "ApJsBridge"

        const val EVENT_DOWNLOAD_START = 1
        const val EVENT_DOWNLOAD_FINISHED = 2
        const val EVENT_DOWNLOAD_REMOVED = 3

        const val EVENT_ON_MENU_ITEM_CLICK = "onMenuItemClick"
        const val EVENT_ON_APP_ADDED = "onAppAdded"
        const val EVENT_ON_APP_REMOVED = "onAppRemoved"

        const val LEVEL_INSIDE = 100
        const val LEVEL_OUTSIDE = 1
        const val LEVEL_INVALID = -1


        /**
         * This map is shared by all instances and is replaced wholesale by setHeader.
         */
        @JvmField
        val headers = HashMap<String, String>()

        @JvmField
        val paymentJson = JSONObject()
    }

    private val outSideWhiteList = ArrayList<String>()
    private val insideWhiteList = ArrayList<String>()

    init {
        initInsideWhiteList()
        initOutSideWhiteList()
    }

    private fun initInsideWhiteList() {
        insideWhiteList.add("partner.example")
        insideWhiteList.add("apkpure.com")
        // 支付页面所在域名
        insideWhiteList.add("sdk-host.example")
        insideWhiteList.add("sdkhost.example")
    }

    private fun initOutSideWhiteList() {
    }

    // 当前页面的域名是否在内部白名单中
    private fun isInsidePage(): Boolean {
        // Any null along the way (no activity, no view, no URL or no host) makes the page count as
        // not inside.
        val host = getActivity()?.findViewById<WebView>(R.id.v)?.url?.let { Uri.parse(it).host } ?: return false
        // The host matches when it equals an entry or is a subdomain of it. For example,
        // "pay.sdkhost.example" matches, but "xsdkhost.example" does not, because it lacks the
        // leading dot.
        return insideWhiteList.any { host == it || host.endsWith(".$it") }
    }

    // 弹出 toast
    @JsApiMethod
    fun toast(params: JSONObject, callback: JsCallback) {
        ToastHelper.show(getActivity(), params.optString("content"), Gravity.BOTTOM, 0)
    }

    /*
    * 保存 H5 传入的 Header
    * */
    @JsApiMethod
    fun setHeader(params: JSONObject, callback: JsCallback) {
        if (!isInsidePage()) {
            callback.apply(JsBridgeResponse("not allowed", null).toJson())
            return
        }
        // Clearing first means each call replaces the whole set, and keys left out of a later call
        // are dropped.
        headers.clear()
        val keys = params.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Non-string values such as numbers or nested objects are stored as their string form.
            val value = params[key].toString()
            headers[key] = value
        }
        val suc = JsBridgeResponse(null, null)
        callback.apply(suc.toJson())
    }

    /**
     * 获取支付信息
     * */
    @JsApiMethod
    fun getPayInfo(params: JSONObject, callback: JsCallback) {
        if (!isInsidePage()) {
            callback.apply(JsBridgeResponse("not allowed", null).toJson())
            return
        }
        // The payment object is serialized to a string as the response data.
        val suc = JsBridgeResponse(null, paymentJson.toString())
        callback.apply(suc.toJson())
    }

    /**
     * 给js发送信息
     * */
    fun dispatchEvent(eventName: String, params: Any? = null) {
        val callResponse = JsBridgeResponse(null, params)
        // The message type "event" marks this as a push from native code rather than a reply to a
        // call.
        val jsMessage = H5Message("event", eventName, callResponse.toJson())
        publishMessageToH5(jsMessage)
    }
}
