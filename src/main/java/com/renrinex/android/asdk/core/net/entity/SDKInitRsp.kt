/*
 * Decoded response in which the keys package_names and login_method map to the two list fields.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SDKInitRsp(
    val retcode: Int = -1,
    val errmsg: String? = null,
    val encryption: Encryption? = null,
    val hosts: Hosts? = null,
    @SerialName("package_names")
    val packageNames: List<String>? = listOf(),
    @SerialName("login_method")
    val loginMethodList: List<LoginMethod>? = listOf(),
)
