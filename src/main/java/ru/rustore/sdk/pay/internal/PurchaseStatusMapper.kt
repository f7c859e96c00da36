package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.ApplicationPurchaseStatus

/**
 * The application purchase status mapper, grouped in PurchaseMappers.
 */
internal class PurchaseStatusMapper {
    fun map(value: String): ApplicationPurchaseStatus = ApplicationPurchaseStatus.valueOf(value)
}
