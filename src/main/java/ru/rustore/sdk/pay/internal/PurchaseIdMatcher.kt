/*
 * Checks that SBP payment data belongs to the expected purchase. On a match it passes the data
 * through unchanged; otherwise it reports and throws a common payment exception.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException

internal class PurchaseIdMatcher(
    private val purchaseId: PurchaseId,
    private val errorReporter: CrashReporter,
) : (SbpPaymentData) -> SbpPaymentData {

    override fun invoke(paymentData: SbpPaymentData): SbpPaymentData {
        if (paymentData.purchaseId != purchaseId) {
            val exception = RuStorePaymentException.RuStorePaymentCommonException(
                message = "Invalid purchase id for purchase with sbp"
            )
            // The crash is reported before the throw, so the reporter sees it whatever the caller
            // does with the exception.
            errorReporter.reportCrash(exception)
            throw exception
        }
        return paymentData
    }
}
