package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Purchase

/**
 * Maps one purchase of a purchase list answer with PurchaseMapper.
 */
internal class PurchaseMapper2 {
    fun map(dto: ItemDto): Purchase = PurchaseMapper(dto)
}
