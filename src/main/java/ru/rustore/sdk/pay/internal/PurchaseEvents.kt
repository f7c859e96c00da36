package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId

internal sealed interface PurchaseEvents {
    /** The pay screen's purchase got its invoice. */
    data class PurchaseInvoice(val purchaseId: PurchaseId, val invoiceId: InvoiceId) : PurchaseEvents

    /** The purchase was paid. */
    data class Completed(val purchaseId: PurchaseId, val invoiceId: InvoiceId) : PurchaseEvents

    /** The purchase ended with [error]. */
    data class Failed(val purchaseId: PurchaseId?, val error: Throwable) : PurchaseEvents

    /** The user left the purchase unpaid. */
    data class Cancelled(val purchaseId: PurchaseId?) : PurchaseEvents
}
