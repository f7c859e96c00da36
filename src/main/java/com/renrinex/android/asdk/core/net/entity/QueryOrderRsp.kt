/*
 * Order query response; info falls back to an empty list when absent.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class QueryOrderRsp(
    val retcode: Int, val errmsg: String,
    val info: List<OrderInfo> = listOf()
)
