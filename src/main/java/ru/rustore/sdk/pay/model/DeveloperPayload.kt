/*
 * Serializable wrapper for a developer payload; toString quotes the value.
 */
package ru.rustore.sdk.pay.model

import java.io.Serializable

data class DeveloperPayload(val value: String) : Serializable {
    override fun toString(): String = "DeveloperPayload(value='$value')"
}
