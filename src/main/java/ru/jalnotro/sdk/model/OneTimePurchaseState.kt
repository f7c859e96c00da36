/*
 * Wraps a single flag telling whether the item is already bought.
 */
package ru.jalnotro.sdk.model

data class OneTimePurchaseState(
    val isAlreadyBought: Boolean,
)
