/*
 * Accepts an OpenInfo only when it is non-null, its four string fields are non-empty and expires
 * is non-zero.
 */
package com.renrinex.android.asdk.core.net.entity

fun OpenInfo?.checkLegal(): Boolean {
    return this?.openId?.isEmpty() == false
            && this.accessToken?.isEmpty() == false
            && this.refreshToken?.isEmpty() == false
            && this.unionId?.isEmpty() == false
            && this.expires != 0;
}
