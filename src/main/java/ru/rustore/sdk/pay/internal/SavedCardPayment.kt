package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Url

/** A payment with a saved card; [url] is the page that confirms it, when one is needed. */
internal data class SavedCardPayment(
    val url: Url?,
    val purchaseId: PurchaseId,
    val invoiceId: InvoiceId,
    val purchaseType: PurchaseType,
)
