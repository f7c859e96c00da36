/*
 * Every field has a default, so missing keys decode as retcode -1, an empty errmsg and an empty
 * channel list.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class GetPayListRsp(
    val retcode: Int = -1,
    val errmsg: String = "",
    val channels: List<PayChannelInfo>? = emptyList()
)
