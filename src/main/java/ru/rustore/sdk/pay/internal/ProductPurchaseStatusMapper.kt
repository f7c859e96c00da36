package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.ProductPurchaseStatus

/**
 * A consumable or non-consumable product purchase's status by its name.
 */
internal class ProductPurchaseStatusMapper {
    fun map(value: String): ProductPurchaseStatus = ProductPurchaseStatus.valueOf(value)
}
