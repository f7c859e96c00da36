/*
 * Serializable wrapper for a package name; toString quotes the value.
 */
package ru.rustore.sdk.pay.model

import java.io.Serializable

data class PackageName(val value: String) : Serializable {
    override fun toString(): String = "PackageName(value='$value')"
}
