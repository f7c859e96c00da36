/*
 * Hosts the login panel: it lists the login methods from LoginManager2, reports that the page was
 * shown, and routes each sign-in result that returns through onActivityResult to the running task.
 * The companion object holds state shared with other classes: the caller's listener, the current
 * login id and the live instance, which onCancelClick and LoginListenerProxy use to finish the
 * panel. onCreate sets instance and loginId before setupLoginMethods builds the list from them.
 * Results are matched by the type of LoginManager2.task and by request code, and the checks are
 * independent, so one result may pass through more than one of them.
 */
package com.renrinex.android.asdk.core.login

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.auth.LineLoginApi
import com.renrinex.android.asdk.base.CancelLoginException
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.task.facebook.FacebookLoginTask
import com.renrinex.android.asdk.core.login.task.googleOrigin.GoogleOriginLoginTask
import com.renrinex.android.asdk.core.login.task.line.LineEmptyCredentialsCoroutine
import com.renrinex.android.asdk.core.login.task.line.LineLoginTask
import com.renrinex.android.asdk.core.login.task.line.LoginFailedTask
import com.renrinex.android.asdk.core.login.task.line.CancelLoginTask
import com.renrinex.android.asdk.core.login.task.line.ReportErrorTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginActivity : Activity() {

    private val rootLayout by lazy { findViewById<ConstraintLayout>(R.id.t) }
    companion object {
        /**
         * Told of failures when the panel is dismissed without a task and when Huawei sign-in
         * fails; while null, those failures are not reported.
         */
        var loginListener: LoginListener? = null;
        /**
         * Request code of the Huawei account sign-in intent; onActivityResult parses results with
         * this code through AccountAuthManager.
         */
        val signInRequestCode = 1000;

        internal val logger = LoggerFactory.getLogger("loginLog|LoginActivityLog|HwLoginTask")
        /**
         * Login id of the current panel, read from the launching intent in onCreate and passed to
         * listeners, the adapter and the page report.
         */
        internal var loginId = ""

        /**
         * The live panel, so code without an activity reference can finish it; onDestroy clears
         * it.
         */
        var instance:LoginActivity?=null
        /**
         * Handles the close button. With a LoggingLoginTask in progress it asks that task to
         * cancel with a user-dismiss error and does not finish the panel here. Otherwise it
         * reports that same error to the listener itself and finishes the live instance.
         */
        fun onCancelClick(view: View) {
            val listener = loginListener
            val id = loginId
            val cancelLoginException = CancelLoginException("user-dismiss")

            if (LoginManager2.stateHolder.value.loginMode is LoggingLoginTask) {
                if (LoginManager2.stateHolder.value.loginMode !is LoggingLoginTask) {
                    LoginManager2.log.warn("暂无登录任务")
                } else {
                    LoginManager2.log.info("${LoginManager2.task} cancel, reason: ${cancelLoginException.message}")
                    LoginManager2.task?.cancelLogin(cancelLoginException);
                }
            } else {
                // 没有进行中的登录任务，直接关闭登录面板
                LoginManager2.log.info("dismiss login panel without active task, loginId=$id")
                listener?.onFailed(id, cancelLoginException)
                instance?.finish()
            }

        }

    }

    /**
     * Fills the method list and the find-account link; every view comes from findViewById, so this
     * needs the layout set in onCreate.
     */
    private fun setupLoginMethods() {
        val rv = findViewById<RecyclerView>(R.id.p);

        // Two columns only in landscape with at least three methods: three methods in landscape
        // give a 2-column grid, while two methods, or any count in portrait, give one column.
        if (resources.configuration.orientation==Configuration.ORIENTATION_LANDSCAPE&&LoginManager2.getLoginMethods().size >= 3) {
            rv.layoutManager = GridLayoutManager(this,2);
        } else {
            rv.layoutManager = GridLayoutManager(this,1);
        }
        val adapter = LoginMethodAdapter(this)
        val methods = LoginManager2.getLoginMethods()
        // The adapter gets the login id and a fresh copy of the current methods before it is
        // attached to the list.
        adapter.loginId = loginId
        adapter.loginMethods.clear()
        adapter.loginMethods.addAll(methods)
        adapter.notifyDataSetChanged()
        rv.adapter = adapter
        val tvBind = findViewById<TextView>(R.id.k);

        // The joined text marks its link with '?'. For "A ?Find?" the split gives "Find" as
        // arr[1], and indexOf finds it at 3, so colour, underline and the find-account span cover
        // those four characters. The '?' marks stay in the shown text, and indexOf takes the first
        // match, so the link text must not also appear earlier. Without a '?', the view keeps its
        // layout text.
        val tvString = resources.getString(R.string.a) + " " + resources.getString(R.string.c)
        if (tvString.contains("?")) {
            val arr = tvString.split("?")
            val spanText = arr[1]
            val start = tvString.indexOf(spanText)
            val stringer = SpannableString(tvString)
            val color = ContextCompat.getColor(this, R.color.a)
            stringer.setSpan(ForegroundColorSpan(color), start, start + spanText.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            stringer.setSpan(UnderlineSpan(), start, start + spanText.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            stringer.setSpan(FindAccountSpan(this, color), start, start + spanText.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

            // LinkMovementMethod lets clickable spans in the text react to taps; the transparent
            // highlight hides the tap background.
            tvBind.movementMethod = LinkMovementMethod.getInstance()
            tvBind.highlightColor = Color.TRANSPARENT
            tvBind.setText(stringer)
        }

        val ivClose = findViewById<View>(R.id.r)
        // The close icon takes the same path as onCancelClick; the ?. call skips wiring when the
        // layout has no such view.
        ivClose?.setOnClickListener { onCancelClick(it) }
    }

    /**
     * Each login SDK returns here, and LoginManager2.task picks the handler that runs, so the task
     * has to be set before the SDK's screen is launched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logger.info("onActivityResult: requestCode=$requestCode, resultCode=$resultCode")

        if (requestCode == 9002) {
            val googleOriginTask = LoginManager2.task;
            if (googleOriginTask != null && googleOriginTask is GoogleOriginLoginTask) {
                if (requestCode == 9001) {
                    googleOriginTask.logger.info("处理Google登录Activity结果: requestCode=$requestCode, resultCode=$resultCode")
                }
            }
        }

        val loggingTask = LoginManager2.task;
        // While a FacebookLoginTask runs, every result, whatever its request code, goes to its
        // CallbackManager; with no manager it is only logged.
        if (loggingTask != null && loggingTask is FacebookLoginTask) {
            logger.info("处理Facebook登录Activity结果")
            loggingTask.logger2.info("Facebook登录-onActivityResult requestCode=$requestCode, resultCode=$resultCode, hasData=${data != null}, callbackReady=${loggingTask.callbackManager != null}")

            when (val manager = loggingTask.callbackManager) {
                null -> loggingTask.logger2.warn("Facebook登录-CallbackManager 为空，无法分发 onActivityResult")
                else -> manager.onActivityResult(requestCode, resultCode, data)
            }
        }
        when (requestCode) {
            // Huawei sign-in. On success, loginAccountAction gets the account on a background
            // coroutine. On failure, the ApiException status code is logged, the panel closes and
            // the exception goes to the listener.
            signInRequestCode -> {
                logger.info("onActivitResult of sigInInIntent, request code: $signInRequestCode")
                val task = AccountAuthManager.parseAuthResultFromIntent(data);
                if (task.isSuccessful) {
                    val loginResult = task.result

                    logger.info("onActivitResult of sigInInIntent, request code: $signInRequestCode")

                    CoroutineScope(Dispatchers.Default).launch {
                        loginAccountAction(this@LoginActivity, loginResult)
                    }
                } else {
                    logger.error(
                            "huawei--sign in failed code: ${(task.exception as ApiException).statusCode}")
                    finish()
                    loginListener?.onFailed(loginId, task.exception)
                }
            }
        }

        // 处理LINE登录结果
        val lineTask = LoginManager2.task;
        // LINE results count only with request code 1001. The outcome then goes to the
        // LineLoginTask, or to a follow-up task on a background coroutine.
        if (lineTask != null && lineTask is LineLoginTask) {
            logger.info("处理LINE登录Activity结果")
            lineTask.logger6.info("LineTask.handleActivityResult被调用: requestCode=$requestCode, resultCode=$resultCode, 期望的requestCode=1001")
            if (requestCode != 1001) {
                lineTask.logger6.warn("requestCode不匹配，忽略此回调")
            } else {
                try {
                    val loginResult = LineLoginApi.getLoginResultFromIntent(data)

                        lineTask.logger6.info("LINE登录结果详情: isSuccess=${loginResult.isSuccess}, responseCode=${loginResult.responseCode}, errorData=${loginResult.errorData}")

                        if (loginResult.isSuccess) {
                            val user = loginResult.lineProfile
                            val credential = loginResult.lineCredential

                                // Success needs both profile and credential; the access-token
                                // string is then submitted with the profile, and if either is
                                // missing LineEmptyCredentialsCoroutine runs instead.
                                if (user != null && credential != null) {
                                    lineTask.logger6.info("LINE登录成功，获取到AccessToken")
                                    val accessToken = credential.accessToken.tokenString
                                    lineTask.submitLogin(user, accessToken)
                                } else {
                                    lineTask.logger6.error("LINE登录成功但用户信息或凭证为空")
                                    CoroutineScope(Dispatchers.Default).launch {
                                        LineEmptyCredentialsCoroutine(lineTask)()
                                    }
                                }
                        } else {
                            // A user cancel is kept apart from errors, so it reaches
                            // CancelLoginTask rather than LoginFailedTask.
                            if (loginResult.responseCode == LineApiResponseCode.CANCEL) {
                                lineTask.logger6.info("LINE登录被用户取消")
                                CoroutineScope(Dispatchers.IO).launch {
                                        CancelLoginTask(lineTask).execute()
                                }
                            } else {
                                // With no errorData the failure still gets a placeholder message
                                // and the code "UNKNOWN".
                                val errMsg = loginResult.errorData?.message ?: "未知错误"
                                val errCode = loginResult.errorData?.errorCode?.name ?: "UNKNOWN"
                                lineTask.logger6.error("LINE登录失败: errorCode=$errCode, errorMessage=$errMsg, errorData=${loginResult.errorData}")

                                CoroutineScope(Dispatchers.Default).launch {
                                    LoginFailedTask(lineTask, errCode, errMsg).execute()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception while reading the LINE result, including one from
                        // getLoginResultFromIntent, is logged and passed to ReportErrorTask rather
                        // than leaving this method.
                        lineTask.logger6.error("处理LINE登录结果异常: ${e.message}", e)
                        CoroutineScope(Dispatchers.Default).launch {
                            ReportErrorTask(lineTask, e).execute()
                        }
                    }
                }
        }
    }


        /**
         * Empty and without a call to super, so the back key does not close the panel; it closes
         * through the close button or through the callbacks that finish instance.
         */
        override fun onBackPressed() {

    }

    override fun onDestroy() {
        // Cleared only while it still points at this activity, so a newer panel created before
        // this one is destroyed keeps its reference.
        if (instance === this) {
            instance = null
        }
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Set first so onCancelClick and LoginListenerProxy can finish this panel.
        instance =this;
        // A missing extra becomes the text "null", since toString is called on a nullable String.
        loginId = intent.getStringExtra("login_id").toString();

        logger.debug("LoginActivity onCreate")

        // Landscape with exactly one method uses layout g; every other case uses layout f.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && LoginManager2.getLoginMethods().size == 1) {
            setContentView(R.layout.g)
        } else {
            setContentView(R.layout.f)
        }
        val methodNum = LoginManager2.getLoginMethods().size
        // An empty list is reported as an empty string; otherwise the ids are reported as a list
        // string, so ids a and b give "[a, b]".
        val methods = if (LoginManager2.getLoginMethods().size == 0) "" else LoginManager2.getLoginMethods().map { it.method_id }.toString()
        val params = LinkedHashMap<String, Any>()
        params["package_name"] = ASDKManager.app.packageName
        params["login_id"] = loginId
        params["login_method_num"] = methodNum
        params["login_methods"] = methods
        LoginReporter.report("login_select_page_show", params)

        // full screen
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }

        // 全面屏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Stable fullscreen layout draws content under the status bar, which is then made
        // transparent with dark icons.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or ((View.SYSTEM_UI_FLAG_LAYOUT_STABLE) or (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN))
        // 状态栏透明
        window.statusBarColor = Color.TRANSPARENT
        //状态栏亮色
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Runs after setContentView, because it looks up views in the chosen layout.
        setupLoginMethods()

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, on top of the
        // edge-to-edge flags set above.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

    }


}
