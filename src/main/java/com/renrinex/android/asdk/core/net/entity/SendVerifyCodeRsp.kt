/*
 * Holds a retcode and errmsg; neither has a default, so decoding fails if either key is missing.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
internal data class SendVerifyCodeRsp(
    val retcode: Int,
    /** 接口成功或异常时的提示详情 */
    val errmsg: String
)
