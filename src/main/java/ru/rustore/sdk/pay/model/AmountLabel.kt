/*
 * Serializable wrapper for an amount label string; toString quotes the value.
 */
package ru.rustore.sdk.pay.model

import java.io.Serializable

data class AmountLabel(val value: String) : Serializable {
    override fun toString(): String = "AmountLabel(value='$value')"
}
