/*
 * Serializable reply holding a numeric retcode and an optional errmsg text.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
internal class VerifyRsp(
    val retcode: Int,
    val errmsg: String? = null,
)
