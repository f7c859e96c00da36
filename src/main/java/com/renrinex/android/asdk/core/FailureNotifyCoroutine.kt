/*
 * Passes the given error to a value listener's onFailed.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ValueGetListener

suspend inline fun FailureNotifyCoroutine(listener: ValueGetListener<*>, error: Throwable) {
    listener.onFailed(error)
}
