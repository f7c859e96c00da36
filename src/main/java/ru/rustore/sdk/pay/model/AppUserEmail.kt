/*
 * Serializable wrapper for an app user's email; toString quotes the value.
 */
package ru.rustore.sdk.pay.model

import java.io.Serializable

data class AppUserEmail(val value: String) : Serializable {
    override fun toString(): String = "AppUserEmail(value='$value')"
}
