/*
 * Serializable pair of host string lists, where a missing key decodes to an empty list and an
 * explicit JSON null stays null.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Hosts(
    val biz: List<String>? = emptyList(),
    @SerialName("beacon_report")
    val beaconReport: List<String>? = emptyList()
)
