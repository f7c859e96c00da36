/*
 * Serializable wrapper for the console application id that session requests send.
 */
package ru.rustore.sdk.pay.model

import java.io.Serializable

data class ConsoleApplicationId(val value: String) : Serializable {
    override fun toString(): String = "ConsoleApplicationId(value='$value')"
}
