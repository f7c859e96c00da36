/*
 * Immutable parameters for a new-card purchase: payment URL, purchase and invoice ids, and
 * purchase type.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Url

internal data class NewCardPurchaseParams(
    val paymentUrl: Url,
    val purchaseId: PurchaseId,
    val invoiceId: InvoiceId,
    val purchaseType: PurchaseType,
) {
    /**
     * Keeps the data class field order and format but starts the text with NewCard instead of the
     * class name.
     */
    override fun toString(): String =
        "NewCard(paymentUrl=$paymentUrl, purchaseId=$purchaseId, invoiceId=$invoiceId, purchaseType=$purchaseType)"
}
