package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseType

/**
 * The purchase type mapper, grouped in PurchaseMappers.
 */
internal class PurchaseTypeMapper {
    /** The server's purchase type name as a [PurchaseType]. */
    fun map(purchaseType: String): PurchaseType = PurchaseType.valueOf(purchaseType)
}
