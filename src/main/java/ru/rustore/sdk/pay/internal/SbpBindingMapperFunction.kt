/*
 * Maps a payment DTO to an SBP binding payment, wrapping the raw ids in PurchaseId and InvoiceId
 * and converting the purchase type through the injected mapper.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId

/** @suppress */
internal class SbpBindingMapperFunction(
    private val receiver: SavedCardMapperDependencies,
) : (PaymentDto) -> Payment.SbpBinding {

    override fun invoke(dto: PaymentDto): Payment.SbpBinding {
        return Payment.SbpBinding(
            purchaseId = PurchaseId(dto.purchaseId),
            invoiceId = InvoiceId(dto.invoiceId),
            purchaseType = receiver.purchaseTypeMapper.map(dto.purchaseType),
        )
    }

}
