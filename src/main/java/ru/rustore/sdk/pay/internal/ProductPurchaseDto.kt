package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.Url

/**
 * A created purchase as the server answers it.
 */
internal data class ProductPurchaseDto(
    val purchase: Purchase,
    val branding: Branding,
    val icon: Url,
    val title: ProductTitle,
) {
    data class Branding(val value: Boolean)
}
