/*
 * Data holder for one purchase id string, compared by value.
 */
package ru.rustore.sdk.pay.internal

internal data class PurchaseIdDto(
    val id: String,
)
