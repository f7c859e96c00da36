/*
 * Login callbacks that report success with user info or failure with an error, each tagged with a
 * login id.
 */
package com.renrinex.android.asdk.base

interface LoginListener : ASDKPublic {

    companion object {
        const val LOGIN_ID_UN_ASSIGNED = "Unassigned"
    }

    fun onSucceed(loginId: String, userInfo: LoginUserInfo)

    fun onFailed(loginId: String, error: Throwable)

}
