/*
 * Converts a payment DTO into a saved-card payment. It wraps the purchase and invoice IDs, checks
 * and wraps the optional URL, and maps the purchase type through the injected mapper.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.Url

internal class SavedCardMapperFunction(
    private val dependencies: SavedCardMapperDependencies
) : (PaymentDto) -> SavedCardPayment {

    override fun invoke(
        from: PaymentDto
    ): SavedCardPayment {
        val purchaseId = with(from) { PurchaseId(purchaseId) }
        val invoiceId = with(from) { InvoiceId(invoiceId) }
        val url = with(from) {
            // A blank URL is reported to the crash reporter and rejected
            url?.let {
                // The message lambda throws on its own, so a blank URL surfaces as
                // RuStorePaymentCommonException rather than the IllegalArgumentException that
                // require would normally raise.
                require(it.isNotBlank()) {
                    throw RuStorePaymentException.RuStorePaymentCommonException(
                        message = "The payment URL for saved card is invalid"
                    ).also { exception ->
                        dependencies.logger.tracer.report(exception)
                    }
                }
            }
            // A null URL skips the check and stays null in the result; only non-null values are
            // wrapped in Url.
            url?.let { Url(it) }
        }
        val purchaseType = with(from) { dependencies.purchaseTypeMapper.map(purchaseType) }

        return SavedCardPayment(
            url = url,
            purchaseId = purchaseId,
            invoiceId = invoiceId,
            purchaseType = purchaseType
        )
    }
}
