/*
 * Login mode that wraps one login task, printed as Logging(loginTask=...).
 */
package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.core.login.task.LoginTask

data class LoggingLoginTask(val loginTask: LoginTask) : LoginMode() {
    override fun toString(): String = "Logging(loginTask=$loginTask)"
}
