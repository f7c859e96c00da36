/*
 * Carries a Huawei status code and message in a single SDK exception, with the message formatted
 * as "code=<code>, msg=<msg>".
 */
package com.renrinex.android.asdk.channel.huawei

import com.renrinex.android.asdk.base.ASDKException

class HuaweiChannelPayException(
    code: Int,
    msg: String?,
    cause: Exception?
) : ASDKException("code=$code, msg=$msg", cause)
