/*
 * Serializable wrapper for a URL string, stored as given without parsing or checking.
 */
package ru.rustore.sdk.pay.model

import java.io.Serializable

data class Url(val value: String) : Serializable {
    override fun toString(): String = "Url(value='$value')"
}
