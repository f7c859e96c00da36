package com.renrinex.android.asdk.core.login.task.buff

import android.content.Intent
import com.renrinex.android.asdk.core.DialogActivity
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.LoginListenerProxy
import com.renrinex.android.asdk.core.login.task.LoginTask
import com.renrinex.android.asdk.core.net.entity.LoginMethod

/**
 * 应用登录：经 DialogActivity 打开登录应用，应用以 `<包名>.logincallback` 回跳后轮询登录结果。
 */
internal class DialogLoginTask(loginId: String, type: LoginMethod, listener: LoginListenerProxy) :
    LoginTask(loginId, type, listener) {

    override fun onLoginActivityShown(activity: LoginActivity) {
        super.onLoginActivityShown(activity)
        logger.info("app login: ${loginMethod.package_name}, ${loginMethod.url}")
        activity.startActivity(Intent(activity, DialogActivity::class.java).apply {
            putExtra("key_is_login", true)
            putExtra("key_login_app", loginMethod.package_name)
            putExtra("key_login_scheme", loginMethod.url)
            putExtra("login_id", loginId)
        })
    }
}
