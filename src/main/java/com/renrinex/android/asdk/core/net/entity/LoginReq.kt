/*
 * Login request body for kotlinx.serialization; guest_uid, guest_token and hdid default to empty
 * strings when a caller omits them.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class LoginReq(
    val account_id: String,
    val auth_token: String,
    val account_type: Int,
    val ext_data: String,
    val guest_uid: String = "",
    val guest_token: String = "",
    val hdid: String = ""
)
