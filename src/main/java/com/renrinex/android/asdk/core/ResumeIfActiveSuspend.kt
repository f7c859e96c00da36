package com.renrinex.android.asdk.core

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

private suspend inline fun <T> CancellableContinuation<T>.resumeIfActive(
    crossinline block: suspend () -> T
) {
    // Once cancelled or completed, block is not run and nothing resumes.
    if (isActive) {
        resume(block())
    }
}
