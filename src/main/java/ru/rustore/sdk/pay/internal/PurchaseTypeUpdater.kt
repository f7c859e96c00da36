/*
 * Changes the purchase type of the cached application purchase by storing a copy that has the new
 * type.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseType

internal class PurchaseTypeUpdater(
    val repository: PurchaseRepository2
) {
    fun updatePurchaseType(purchaseType: PurchaseType) {
        val currentPurchase = repository.cachedDataSource.applicationPurchase
        // When no purchase is cached, the call does nothing.
        if (currentPurchase != null) {
            val updated = currentPurchase.copy(purchaseType = purchaseType)
            repository.cachedDataSource.applicationPurchase = updated
        }
    }
}
