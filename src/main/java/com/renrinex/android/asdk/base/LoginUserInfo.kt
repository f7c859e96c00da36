/*
 * Holds the user data returned after login as seven non-null strings. The companion's converter
 * combines the ids and access token from an OpenInfo with profile fields from an optional
 * UserInfo. toString prints every field.
 */
package com.renrinex.android.asdk.base

import com.renrinex.android.asdk.core.net.entity.OpenInfo
import com.renrinex.android.asdk.core.net.entity.UserInfo

import kotlin.jvm.JvmStatic

/**
 * 登录接口返回的用户信息
 */
class LoginUserInfo(
        val openId: String, val accessToken: String, val unionId: String,
        val name: String, val logo: String, val email: String, val phone: String
) : ASDKPublic {

    companion object {
        @JvmStatic
        fun convertFromOpenInfo(openInfo: OpenInfo, userInfo: UserInfo?): LoginUserInfo {
            val openId = openInfo.openId
            val accessToken = openInfo.accessToken
            val unionId = openInfo.unionId

            // A null userInfo, or a null profile field, becomes an empty string, so name, logo,
            // email and phone are never null.
            val name = userInfo?.name ?: ""
            val logo = userInfo?.logo ?: ""
            val email = userInfo?.email ?: ""
            val phone = userInfo?.phone ?: ""

            return LoginUserInfo(openId, accessToken, unionId, name, logo, email, phone)
        }
    }

    override fun toString(): String {
        return "openId: $openId, accessToken: $accessToken, unionId: $unionId, name: $name, logo: $logo, email: $email, phone: $phone"
    }
}
