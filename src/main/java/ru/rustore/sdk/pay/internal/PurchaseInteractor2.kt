/*
 * Stamps the chosen purchase type onto the cached product purchase by replacing it with a copy.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseType

internal class PurchaseInteractor2(
    private val repository: PurchaseRepository
) {
    fun execute(type: PurchaseType) {
        // With no cached purchase the call does nothing, and the type is not kept.
        repository.cachedDataSource.productPurchase?.let { purchase ->
            val purchaseWithType = purchase.copy(purchaseType = type)
            repository.cachedDataSource.productPurchase = purchaseWithType
        }
    }
}
