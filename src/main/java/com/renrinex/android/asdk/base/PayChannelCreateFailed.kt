package com.renrinex.android.asdk.base

/**
 * Init error: the pay list could not be fetched (-1) or the channel with this id could not be created.
 */
class PayChannelCreateFailed(private val channelId: Long) : ASDKException("Pay channel $channelId create failed.")
