package ru.rustore.sdk.pay.internal

import java.io.Serializable
import ru.rustore.sdk.pay.model.Quantity
import ru.rustore.sdk.pay.model.Url

/**
 * What a product purchase buys, by product kind.
 */
internal sealed interface PurchaseDetails : Serializable {
    val icon: Url
    val title: ProductTitle

    /** A subscription, shown by its [icon] and [title]. */
    data class Subscription(override val icon: Url, override val title: ProductTitle) : PurchaseDetails

    /** A product bought once, shown by its [icon] and [title]. */
    data class ProductDetails(override val icon: Url, override val title: ProductTitle) : PurchaseDetails
}

internal data class ConsumableDetails(
    val quantity: Quantity,
    override val icon: Url,
    override val title: ProductTitle,
) : PurchaseDetails
