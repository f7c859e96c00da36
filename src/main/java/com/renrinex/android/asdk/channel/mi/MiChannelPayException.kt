package com.renrinex.android.asdk.channel.mi

import com.renrinex.android.asdk.base.ASDKException

/**
 * A Xiaomi billing failure with its response code and debug message.
 */
class MiChannelPayException(
    code: Int,
    msg: String?,
    cause: Throwable
) : ASDKException("code=$code, msg=$msg", cause)
