package ru.rustore.sdk.pay.internal

/**
 * The new-card row's tap: pays the purchase with a new card.
 */
internal class CardPurchaseHandler(private val onClick: (PaymentMethod) -> Unit) {
    fun purchaseWithNewCard() = onClick(PaymentMethodNewCard)
}
