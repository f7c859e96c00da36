/*
 * Holds an analytics parameters factory and sender, and offers a companion helper that writes
 * payment fields into a map supplied by the caller.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId

internal class AnalyticsParams(
    val generalAnalyticsParametersFactory: GeneralAnalyticsParametersFactory,
    val analyticsSender: AnalyticsSender
) {
    companion object {
        /** Puts the product type under [productTypeKey] and the invoice id under [invoiceIdKey]. */
        fun putPaymentParams(
            params: MutableMap<String, in String>,
            productTypeKey: String,
            productType: String,
            invoiceId: InvoiceId,
            invoiceIdKey: String,
        ) {
            params[productTypeKey] = productType
            // Existing entries under either key are overwritten, and if both keys are equal the
            // invoice id wins because it is written second.
            params[invoiceIdKey] = invoiceId.value
        }
    }
}
