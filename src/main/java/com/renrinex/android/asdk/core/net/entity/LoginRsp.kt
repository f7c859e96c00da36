/*
 * Login response decoded by kotlinx.serialization; user stays null and token empty when the
 * payload omits them.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class LoginRsp(
    val retcode: Int,
    val errmsg: String,
    val user: UserInfo? = null,
    val token: String = ""
)
