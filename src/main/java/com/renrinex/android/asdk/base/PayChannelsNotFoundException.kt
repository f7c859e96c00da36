package com.renrinex.android.asdk.base

/**
 * A stored purchase names a channel that was not created at init.
 */
class PayChannelsNotFoundException(private val channelId: Long) : ASDKException("Pay channel $channelId not found.")
