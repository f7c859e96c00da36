/*
 * Wraps an error raised inside a pay channel and names the channel id.
 */
package com.renrinex.android.asdk.base

class PaymentChannelInternalError(private val channelId: Long, override val cause: Throwable) : ASDKException("Channel $channelId internal error", cause)
