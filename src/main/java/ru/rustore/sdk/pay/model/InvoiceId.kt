/*
 * Serializable wrapper for an invoice id; toString quotes the value.
 */
package ru.rustore.sdk.pay.model

import java.io.Serializable

data class InvoiceId(val value: String) : Serializable {
    override fun toString(): String = "InvoiceId(value='$value')"
}
