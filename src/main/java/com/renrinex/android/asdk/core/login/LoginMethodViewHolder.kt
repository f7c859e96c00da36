/*
 * Shows one login option as a row and, on tap, starts the login task that matches the option's
 * type. bind either shows an icon and title or swaps them for a Huawei-specific view, then
 * installs a click handler. The handler records the method in LoginManager2.pendingResults,
 * reports the click, and builds a task wrapped around a LoginListenerProxy. It then stores the
 * task in LoginManager2's state and task field, logs it, and hands it the LoginActivity. Taps on
 * the Huawei view are forwarded to the row, so both paths run the same handler.
 */
package com.renrinex.android.asdk.core.login

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.core.login.task.buff.DialogLoginTask
import com.renrinex.android.asdk.core.login.task.facebook.FacebookLoginTask
import com.renrinex.android.asdk.core.login.task.googleOrigin.GoogleOriginLoginTask
import com.renrinex.android.asdk.core.login.task.guest.GuestLoginTask
import com.renrinex.android.asdk.core.login.task.hwlogin.HwLoginTask
import com.renrinex.android.asdk.core.login.task.line.LineLoginTask
import com.renrinex.android.asdk.core.login.task.webview.WebViewLoginTask
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import java.text.SimpleDateFormat
import java.util.Date

class LoginMethodViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

    val icon = itemView.findViewById<ImageView>(R.id.o)
    val title = itemView.findViewById<TextView>(R.id.q)
    val huaweiLoginView = itemView.findViewById<View>(R.id.m)

    fun bind(loginMethod: LoginMethod, loginId: String) {
        // Huawei methods show only the dedicated view. Other methods show the title and an icon
        // that Glide loads from loginMethod.icon using the app context.
        if (loginMethod.isHuaWeiLogin()){
            icon.visibility = View.GONE
            title.visibility = View.GONE
            huaweiLoginView.visibility = View.VISIBLE
        } else {
            icon.visibility = View.VISIBLE
            title.visibility = View.VISIBLE
            huaweiLoginView.visibility = View.GONE
            title.text = loginMethod.title
            Glide.with(ASDKManager.app).load(loginMethod.icon).into(icon)
        }

        rootView.setOnClickListener(fun(view: View) {
            // With no registered listener, a tap does nothing and no task is created.
            val listener = LoginActivity.loginListener ?: return
            // The cast relies on the row being inflated with LoginActivity as its context, as
            // LoginMethodAdapter does.
            val activity = view.context as LoginActivity
            // Keyed by loginId, so a later tap replaces the earlier method stored for the same id.
            LoginManager2.pendingResults[loginId] = loginMethod
            LoginReporter.report("login_method_click",buildMap {
                put("package_name", ASDKManager.app.packageName)
                put("login_id", loginId)
                put("login_method_name", loginMethod.method_id)
            })

            val proxy = LoginListenerProxy(listener)
            // Any type not matched by a branch below falls through to WebViewLoginTask.
            val resultMsg = when (loginMethod.type) {
                LoginMethod.TYPE_APP -> DialogLoginTask(loginId,loginMethod,proxy)
                LoginMethod.TYPE_VISITOR -> {
                    GuestLoginTask(loginId, loginMethod, proxy)
                }
                LoginMethod.TYPE_HUAWEI ->{
                    HwLoginTask(loginId, loginMethod, proxy)
                }
                LoginMethod.TYPE_GOOGLE_ORIGIN ->{
                    GoogleOriginLoginTask(loginId,loginMethod, proxy)
                }
                LoginMethod.TYPE_FACEBOOK ->{
                    FacebookLoginTask(loginId,loginMethod,proxy)
                }
                LoginMethod.TYPE_LINE ->{
                    LineLoginTask(loginId,loginMethod,proxy)
                }
                else -> {
                    WebViewLoginTask(loginId, loginMethod, proxy)

                }
            }
            // The same task instance is wrapped in LoggingLoginTask for the shared state and is
            // also kept unwrapped in LoginManager2.task.
            LoginManager2.stateHolder.value.let {
                it.loginMode = LoggingLoginTask(resultMsg)
            }

            LoginManager2.task = resultMsg
            LoginManager2.log.info(
                "start login. ${
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                        Date(System.currentTimeMillis())
                    )
                }, msg: $resultMsg"
            )

            // Start the selected login task from the login activity
            resultMsg.onLoginActivityShown(activity)

        })
        // Clicks on the Huawei view are re-dispatched to the row, so the row's listener runs.
        huaweiLoginView.setOnClickListener {
            rootView.performClick()
        }
    }
}
