/*
 * Checks that a saved-card payment belongs to the expected purchase and passes it through
 * unchanged when the purchase IDs match.
 */
package ru.rustore.sdk.pay.internal

import ru.ok.tracer.lite.crash.report.TracerCrashReportLite
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException

internal class PaymentIdValidator(
    val purchaseId: PurchaseId,
    val owner: CardPaymentViewModel
) : Function1<SavedCardPayment, SavedCardPayment> {
    override fun invoke(savedCardPayment: SavedCardPayment): SavedCardPayment {
        if (savedCardPayment.purchaseId == purchaseId) {
            return savedCardPayment
        } else {
            // On a mismatch, the exception is first reported to the owner's crash tracer and then
            // thrown, so the caller still receives the failure.
            val paymentException = RuStorePaymentException.RuStorePaymentCommonException("Invalid purchase id for purchase with saved card")
            val tracer = owner.crashReporter.tracer
            tracer.report(paymentException)
            throw paymentException
        }
    }
}
