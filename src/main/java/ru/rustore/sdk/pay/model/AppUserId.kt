/*
 * Serializable wrapper for an app user id; toString quotes the value.
 */
package ru.rustore.sdk.pay.model

import java.io.Serializable

data class AppUserId(val value: String) : Serializable {
    override fun toString(): String = "AppUserId(value='$value')"
}
