/*
 * Describes one payment channel decoded with kotlinx.serialization, where defaults let absent JSON
 * fields still decode, with equality and hashing over all seven properties; an extension builds a
 * one-line text summary.
 */
package com.renrinex.android.asdk.core.net.entity

import com.renrinex.android.asdk.channel.web.WebChannel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Snake_case JSON keys map through SerialName; a missing class_name falls back to the JVM class
 * name of WebChannel.
 */
@Serializable
data class PayChannelInfo(
    val id: Long = 0,
    val name: String = "",
    val desc: String = "",
    val icon: String = "",
    @SerialName("init_params")
    val initParams: Map<String, String>? = null,
    @SerialName("class_name")
    val className: String = WebChannel::class.java.name,
    @SerialName("verify_status")
    val verifyStatus: Int = 0,
) {
    /**
     * Chains a 31 multiplier over the same fields that equals compares, so equal objects hash
     * alike; a null initParams contributes 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + desc.hashCode()
        result = 31 * result + icon.hashCode()
        result = 31 * result + (initParams?.hashCode() ?: 0)
        result = 31 * result + className.hashCode()
        result = 31 * result + verifyStatus.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is PayChannelInfo -> false
            this.id != other.id -> false
            this.name != other.name -> false
            this.desc != other.desc -> false
            this.icon != other.icon -> false
            this.initParams != other.initParams -> false
            this.className != other.className -> false
            this.verifyStatus != other.verifyStatus -> false
            else -> true
        }
    }
}

/**
 * Leaves icon out, so two infos that differ only in icon print the same text.
 */
fun PayChannelInfo.string(): String {
    return "id: $id" +
            ",name: $name" +
            ",desc: $desc" +
            ",initParams: $initParams" +
            ",className: $className" +
            ",verifyStatus: $verifyStatus"
}
