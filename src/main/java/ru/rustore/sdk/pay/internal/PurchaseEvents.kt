package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId

internal sealed interface PurchaseEvents {
    /** The pay screen's purchase got its invoice. */
    data class PurchaseInvoice(val purchaseId: PurchaseId, val invoiceId: InvoiceId) : PurchaseEvents
}
