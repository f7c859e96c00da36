package ru.rustore.sdk.pay.internal

/**
 * Gives the product purchase being paid.
 */
internal class ProductPurchaseHolder(val holder: Holder) {
    class Holder(val repository: CachedDataSource)
}
