/*
 * Fails a value listener with ASDKNotInitializedException when it is invoked as a scope-taking
 * suspend task.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ASDKNotInitializedException
import com.renrinex.android.asdk.base.ValueGetListener
import kotlinx.coroutines.CoroutineScope

internal class NotInitializedFailureTask(
    private val listener: ValueGetListener<*>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // If there is no last init error, or it has no message, the exception gets an empty
        // string.
        val exception = ASDKManager.lastInitError?.message ?: ""
        listener.onFailed(ASDKNotInitializedException(exception))
    }

}
