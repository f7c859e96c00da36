/*
 * Holds one product purchase status mapper for whoever is given this holder.
 */
package ru.rustore.sdk.pay.internal

internal class ProductPurchaseStatusHolder(
    val productPurchaseStatusMapper: ProductPurchaseStatusMapper,
)
