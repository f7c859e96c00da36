/*
 * Builds a coroutine exception handler that registers under the key it is given.
 */
package com.renrinex.android.asdk.core.utils

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Built with CoroutineExceptionHandler.Key, it replaces default uncaught-exception handling in any
 * scope that includes it.
 */
class CoroutineErrorHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    // Uncaught coroutine exceptions are deliberately ignored.
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
