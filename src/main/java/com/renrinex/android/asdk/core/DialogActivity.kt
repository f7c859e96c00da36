/*
 * Relays login and payment callbacks. A deep link whose scheme is the package name plus
 * ".asdkcallback" goes to ASDKManager.onOutsidePayCallback. An intent flagged with "key_is_login"
 * launches the login app through a VIEW intent and then finishes. A ".logincallback" link starts
 * LoginManager2.startFetchLoginResult. While isLoginCallback is true, onCreate handles only
 * ".logincallback" links. Resume and pause are forwarded to ASDKManager.
 */
package com.renrinex.android.asdk.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.renrinex.android.asdk.channel.web.WebChannel
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.LoginManager2
import com.renrinex.android.asdk.core.utils.AppSignatureUtils
import com.renrinex.android.asdk.core.utils.StatusBarUtil

/**
 *
 * 中转Activity，用于ASDK登录与支付回调
 */
class DialogActivity : Activity() {

    companion object {
        var instance: DialogActivity? = null
        /**
         * This class reads the flag but never sets it.
         */
        var isLoginCallback = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("DialogActivityTag", "-------onCreate--intent?.data?.scheme------1-onResult--" + intent?.data?.scheme)
        // With isLoginCallback true, a missing scheme or one such as "com.game.asdkcallback"
        // finishes here, ahead of the payment check below.
        if (isLoginCallback && intent?.data?.scheme == null) {
            finish()
            return
        } else if (isLoginCallback && intent?.data?.scheme?.endsWith(".logincallback") == false) {
            finish()
            return
        }
        // A non-null WebChannel.DEBUG_PACKAGE_NAME_NAME replaces the package name. Otherwise,
        // package "com.game" expects the scheme "com.game.asdkcallback".
        if (intent?.data?.scheme == (WebChannel.DEBUG_PACKAGE_NAME_NAME ?: packageName) + ".asdkcallback") {
            ASDKManager.onOutsidePayCallback(this, intent.data!!)
            finish()
            return
        }
        instance = this
        setContentView(R.layout.c)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        StatusBarUtil.setTransparentStatusBar(this)
        handleIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes handleIntent read the new intent. Only intents that carry data are
        // handled, and this path forwards a payment callback without finishing.
        setIntent(intent)
        instance = this
        Log.d("DialogActivityTag", "--------onNewIntent-intent?.data?.scheme------1-onResult--" + intent?.data?.scheme)
        intent?.data?.let {
            if (it.scheme == (WebChannel.DEBUG_PACKAGE_NAME_NAME ?: packageName) + ".asdkcallback") {
                ASDKManager.onOutsidePayCallback(this, it)
            }
            handleIntent()
        }
    }

    private fun handleIntent() {
        if (intent == null) {
            return
        }
        Log.d("DialogActivityTag", "---------GameDemoActivityLog------1-onResult--" + intent.data)
        if (intent.getBooleanExtra("key_is_login", false)) {
            val packageName = intent.getStringExtra("key_login_app")
            val uri = intent.getStringExtra("key_login_scheme")
            val intent2 = Intent("android.intent.action.VIEW", Uri.parse(uri))
            if (!TextUtils.isEmpty(packageName)) {
                intent2.setPackage(packageName)
            }
            intent2.putExtra("login_id", intent.getStringExtra("login_id"))
            intent2.putExtra("login_app_id", ASDKManager.appId)
            intent2.putExtra("login_app_sign", AppSignatureUtils.signatureSha1)
            intent2.putExtra("calling_package_name", this.packageName)
            // A failed launch, for example when no app matches the VIEW intent, is passed to the
            // login listener. The activity finishes either way.
            runCatching {
                startActivityForResult(intent2, 1001)
            }.onFailure {
                LoginActivity.loginListener?.onFailed(LoginActivity.loginId, it)
            }
            finish()
        } else {
            val data = intent.data
            // Unlike the payment check, this compares against the real package name only.
            if (data?.scheme == "${this@DialogActivity.packageName}.logincallback") {
                Log.d(
                    "DialogActivityTag",
                    "---------GameDemoActivityLog-----2--onResult--${intent.data} ," + intent.getBooleanExtra(
                        "logincallback",
                        false
                    ) + ", " + intent.getStringExtra("UserInfo") + ", " + intent.getStringExtra("outlogin")
                )
                val isAcceptSuccess = intent.getBooleanExtra("logincallback", false)
                val outlogin = intent.getStringExtra("outlogin")
                val userInfo = intent.getStringExtra("UserInfo")
                Throwable(outlogin + ";" + userInfo)
                Log.d("DialogActivityTag", "---------GameDemoActivityLog------3-userInfo--$userInfo, $isAcceptSuccess")
                // The extras are only logged; the login result itself is fetched by LoginManager2.
                LoginManager2.startFetchLoginResult()
                finish()
            }
        }
    }

    /**
     * Not calling super keeps the back key from finishing this activity.
     */
    override fun onBackPressed() {
        Log.d("DialogActivityTag", "---------onBackPressed---------")
    }

    override fun onResume() {
        super.onResume()
        ASDKManager.onActivityResume(this)
    }

    override fun onPause() {
        super.onPause()
        Log.d("DialogActivityTag", "---------onPause---------")
        ASDKManager.onActivityPause(this)
    }
}
