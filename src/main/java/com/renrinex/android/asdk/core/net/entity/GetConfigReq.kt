/*
 * Serializable config request carrying a single keyword, which is empty unless one is given.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
internal class GetConfigReq(val keyword: String = "")
