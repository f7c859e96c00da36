/*
 * Serializable wrapper for a product id; toString quotes the value.
 */
package ru.rustore.sdk.pay.model

import java.io.Serializable

data class ProductId(val value: String) : Serializable {
    override fun toString(): String = "ProductId(value='$value')"
}
