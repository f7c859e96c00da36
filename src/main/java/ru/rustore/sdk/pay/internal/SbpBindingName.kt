/*
 * Typed wrapper around a binding name string, compared by its value.
 */
package ru.rustore.sdk.pay.internal

data class SbpBindingName(val value: String)
