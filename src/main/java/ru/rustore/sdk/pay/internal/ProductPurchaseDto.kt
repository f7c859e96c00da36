package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Purchase

/**
 * A created purchase as the server answers it.
 */
internal data class ProductPurchaseDto(
    val purchase: Purchase,
    val branding: Branding,
) {
    data class Branding(val value: Boolean)
}
