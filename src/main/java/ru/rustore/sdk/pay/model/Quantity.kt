/*
 * Serializable wrapper for a purchase quantity; toString quotes the number like the string
 * wrappers, so 3 prints as Quantity(value='3').
 */
package ru.rustore.sdk.pay.model

import java.io.Serializable

data class Quantity(val value: Int) : Serializable {
    override fun toString(): String = "Quantity(value='$value')"
}
