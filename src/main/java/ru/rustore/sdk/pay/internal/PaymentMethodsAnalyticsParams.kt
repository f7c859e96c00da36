/*
 * Carries product type, invoice id and purchase id for payment-method analytics, with equality
 * over all three values rather than over object identity.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId

internal class PaymentMethodsAnalyticsParams(
    val productType: ErrorSource,
    val invoiceId: InvoiceId,
    val purchaseId: PurchaseId,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentMethodsAnalyticsParams) return false
        if (productType != other.productType) return false
        if (purchaseId != other.purchaseId) return false
        if (invoiceId != other.invoiceId) return false
        return true
    }

    /**
     * Folds the three field hashes with multiplier 31 over the same fields equals compares, so
     * equal instances always hash alike.
     */
    override fun hashCode(): Int {
        var result = productType.hashCode()
        result = result * 31 + purchaseId.hashCode()
        result = result * 31 + invoiceId.hashCode()
        return result
    }

    override fun toString(): String =
        "PaymentMethodsAnalyticsParams(productType=$productType, purchaseId=$purchaseId, invoiceId=$invoiceId)"
}
