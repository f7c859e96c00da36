/*
 * Registration request body; loginId and verifyCode are serialized under the snake_case keys
 * login_id and verify_code.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterReq(
    //用户登录用帐号
    @SerialName("login_id")
    val loginId: String,
    //用户的邮箱地址
    val mail: String,
    //邮箱验证码
    @SerialName("verify_code")
    val verifyCode: String,
    //用户登录密码
    val password: String
)
