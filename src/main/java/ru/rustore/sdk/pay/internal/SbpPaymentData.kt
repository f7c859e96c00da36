/*
 * Holds the payment URL, purchase id, invoice id and purchase type of an SBP payment, with value
 * equality over all four fields.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Url

internal class SbpPaymentData(
    val paymentUrl: Url,
    val purchaseId: PurchaseId,
    val invoiceId: InvoiceId,
    val purchaseType: PurchaseType,
) {

    /**
     * Two instances are equal only when every field matches, checked in declaration order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SbpPaymentData) return false

        if (paymentUrl != other.paymentUrl) return false
        if (purchaseId != other.purchaseId) return false
        if (invoiceId != other.invoiceId) return false
        if (purchaseType != other.purchaseType) return false

        return true
    }

    /**
     * Combines the field hashes with multiplier 31 over the same fields as equals, so equal
     * objects give equal hashes.
     */
    override fun hashCode(): Int {
        var result = paymentUrl.hashCode()
        result = 31 * result + purchaseId.hashCode()
        result = 31 * result + invoiceId.hashCode()
        result = 31 * result + purchaseType.hashCode()
        return result
    }

    /**
     * Prints under the short name Sbp rather than the class name.
     */
    override fun toString(): String = "Sbp(" +
            "paymentUrl=$paymentUrl, " +
            "purchaseId=$purchaseId, " +
            "invoiceId=$invoiceId, " +
            "purchaseType=$purchaseType)"
}
