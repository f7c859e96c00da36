/*
 * Tells any value listener that no payment channel is available, using
 * NoAvailablePaymentChannelException as the error.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.NoAvailablePaymentChannelException
import com.renrinex.android.asdk.base.ValueGetListener

suspend inline fun NoChannelNotifyCoroutine(listener: ValueGetListener<*>) {
    listener.onFailed(NoAvailablePaymentChannelException)
}
