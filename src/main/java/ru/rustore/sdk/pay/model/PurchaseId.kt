/*
 * Serializable wrapper for a purchase identifier string; toString shows the value in quotes.
 */
package ru.rustore.sdk.pay.model

import java.io.Serializable

data class PurchaseId(val value: String) : Serializable {
    override fun toString(): String = "PurchaseId(value='$value')"
}
