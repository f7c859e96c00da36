/*
 * Opens the login method's URL with login_id added as a query parameter. It opens in the in-app
 * PayWebViewActivity when the type is TYPE_WEBVIEW, and otherwise in any app that can view the
 * URL.
 */
package com.renrinex.android.asdk.core.login.task.webview

import android.content.Intent
import android.net.Uri
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.LoginListenerProxy
import com.renrinex.android.asdk.core.login.task.LoginTask
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.utils.UrlUtils

/**
 * 网页登录：在内置 WebView（PayWebViewActivity）或系统浏览器中打开登录页，结果由 get_open_info 轮询取得。
 */
internal class WebViewLoginTask(loginId: String, type: LoginMethod, listener: LoginListenerProxy) :
    LoginTask(loginId, type, listener) {

    override fun onLoginActivityShown(activity: LoginActivity) {
        super.onLoginActivityShown(activity)
        val url = UrlUtils.appendQuery(loginMethod.url, listOf("login_id" to loginId))
        logger.info("web login: $url")
        // The in-app activity is named by a string, so it is resolved only at launch.
        val intent = if (loginMethod.type == LoginMethod.TYPE_WEBVIEW) {
            // PayWebViewActivity polls the login result when it is closed.
            Intent().setClassName(activity, "com.renrinex.android.asdk.channel.web.PayWebViewActivity")
                .setData(Uri.parse(url))
                .putExtra("login_id", loginId)
        } else {
            // If no app can view the URL, startActivity throws ActivityNotFoundException.
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }
        activity.startActivity(intent)
    }
}
