package ru.rustore.sdk.pay.internal

import java.io.Serializable
import ru.rustore.sdk.pay.model.Quantity
import ru.rustore.sdk.pay.model.Url

/**
 * What a product purchase buys, as the pay screens show it.
 */
internal sealed interface PurchaseDetails : Serializable {
    val icon: Url
    val title: ProductTitle
    val quantity: Quantity?

    data class Subscription(override val icon: Url, override val title: ProductTitle) : PurchaseDetails {
        override val quantity: Quantity? get() = null
    }

    data class ProductDetails(
        override val icon: Url,
        override val title: ProductTitle,
        override val quantity: Quantity?,
    ) : PurchaseDetails
}
