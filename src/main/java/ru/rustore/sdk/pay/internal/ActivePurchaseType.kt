package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.ProductId

/**
 * The purchase the pay screens are opened for.
 */
internal sealed interface ActivePurchaseType {

    /** A purchase of [productId] that the screen itself creates. */
    data class ProductPurchaseRequest(val productId: ProductId) : ActivePurchaseType

    /** A product purchase created before the pay screens open, [isUpdatePurchase] when it updates a subscription. */
    data class ProductActive(val isUpdatePurchase: Boolean) : ActivePurchaseType

    /** An application purchase. */
    object ApplicationActive : ActivePurchaseType
}
