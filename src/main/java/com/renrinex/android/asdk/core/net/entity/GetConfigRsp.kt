/*
 * Config response whose retcode defaults to -1 when absent; config may also arrive null.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
internal data class GetConfigRsp(val retcode: Int = -1, val errmsg: String = "",val config: Map<String, String>? = mapOf(), val timestamp: Int = 0)
