/*
 * Serializable wrapper for an order id; toString quotes the value.
 */
package ru.rustore.sdk.pay.model

import java.io.Serializable

data class OrderId(val value: String) : Serializable {
    override fun toString(): String = "OrderId(value='$value')"
}
