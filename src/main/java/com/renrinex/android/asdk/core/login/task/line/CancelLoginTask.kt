/*
 * Cancels the owner's LINE login by passing it a CancelLoginException with a fixed message.
 */
package com.renrinex.android.asdk.core.login.task.line

import com.renrinex.android.asdk.base.CancelLoginException

/**
 * LINE 登录取消任务
 */
internal class CancelLoginTask(private val owner: LineLoginTask) {

    fun execute() {
        owner.cancelLogin(CancelLoginException("line-sdk-cancel"))
    }

}
