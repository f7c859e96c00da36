package com.renrinex.android.asdk.core

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

private suspend inline fun <T> CancellableContinuation<T>.resumeIfActive(
    crossinline block: suspend () -> T
) {
    // Once cancelled or completed, block is not run and nothing resumes. A failure of block
    // resumes the waiting caller with it.
    if (isActive) {
        resumeWith(runCatching { block() })
    }
}

/**
 * The coroutine CoroutineLaunchCallback starts once the init job is over: runs block and resumes
 * the caller waiting in invokeAfterInitialized with its result.
 */
internal class ResumeIfActiveSuspend<T>(
    private val continuation: CancellableContinuation<T>,
    private val block: suspend () -> T
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        continuation.resumeIfActive(block)
    }
}
