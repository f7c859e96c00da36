package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.base.LoginListener
import kotlin.jvm.internal.Ref

class FailedLoginCoroutine(
    private val activity: LoginActivity,
    private val listener: LoginListener,
    private val errorMessage: String,
    private val errorRef: Ref.ObjectRef<Throwable?>,
) {
    @Suppress("unused")
    fun execute() {
        activity.finish()
        // The activity is finished before notifying. The caller always sets the cause.
        listener.onFailed(errorMessage, errorRef.element!!)
    }
}
