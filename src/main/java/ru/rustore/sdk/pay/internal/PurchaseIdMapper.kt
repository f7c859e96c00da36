/*
 * Converts a purchase id transfer object into the PurchaseId model by copying its id into value.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseId

internal object PurchaseIdMapper : Function1<PurchaseIdDto, PurchaseId> {
    override fun invoke(dto: PurchaseIdDto): PurchaseId = dto.let {
        PurchaseId(
            value = it.id
        )
    }
}
