package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseType

/**
 * The purchase type a started payment turned the pay screen's purchase into.
 */
internal class PurchaseInteractor2 {
    @Volatile
    var purchaseType: PurchaseType? = null
        private set

    fun map(purchaseType: PurchaseType) {
        this.purchaseType = purchaseType
    }
}
