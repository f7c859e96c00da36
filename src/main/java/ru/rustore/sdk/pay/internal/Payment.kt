package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType

/** A payment the server started for a purchase. */
internal sealed interface Payment {
    /** A payment through the bank bound before for the fast payment system. */
    data class SbpBinding(
        val purchaseId: PurchaseId,
        val invoiceId: InvoiceId,
        val purchaseType: PurchaseType,
    ) : Payment
}
