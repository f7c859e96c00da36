/*
 * Serializable product record where only id is required; absent text fields decode as empty
 * strings.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
data class Product(
    val id: String,
    val name: String = "",
    val desc: String = "",
    val logo: String = "",
    val price: String = "",
    val unit: String = "",
    val symbol: String = ""
)
