/*
 * Immutable value of four strings, and data-class equality compares all four fields.
 */
package ru.rustore.sdk.pay.internal

internal data class BankAppDto(
    val name: String,
    val logoUrl: String,
    val packageName: String,
    val schema: String
)
