/*
 * Adapts a CardPurchaseHandler into a no-argument function that calls purchaseWithNewCard when
 * invoked.
 */
package ru.rustore.sdk.pay.internal

internal class PurchaseWithNewCardReference(private val handler : (CardPurchaseHandler)) :
    (() -> Unit) {

    override fun invoke() {
        handler.purchaseWithNewCard()
    }
}
