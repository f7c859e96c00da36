/*
 * Reduces a purchase outcome to its purchase id. Only a successful process yields an id; a
 * cancelled or failed process, or any other outcome, becomes a thrown RuStorePaymentException, so
 * callers get either an id or an exception.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException

/**
 * Преобразование результата покупки в соответствии с условиями успеха/ошибки.
 *
 * @property owner [PayController]
 */
internal class PurchaseResultMapper2(
    private val owner: PayController
) : (PurchaseOutcome) -> PurchaseId {

    /**
     * Cancellation and failure carry their fields into typed exceptions, and the failure exception
     * keeps the original cause.
     */
    override fun invoke(purchaseResult: PurchaseOutcome): PurchaseId {
        // An outcome outside the three process results is first reported to the crash tracer, then
        // thrown as a common exception that names its class.
        return when (purchaseResult) {
            is PurchaseOutcome.PurchaseProcessResult.ProcessSuccess -> purchaseResult.value.purchaseId
            is PurchaseOutcome.PurchaseProcessResult.ProcessCancelled ->
                throw RuStorePaymentException.ProductPurchaseCancelled(
                    purchaseResult.purchaseId,
                    purchaseResult.purchaseType,
                    purchaseResult.productType
                )

            is PurchaseOutcome.PurchaseProcessResult.ProcessFailure ->
                throw RuStorePaymentException.ProductPurchaseException(
                    purchaseResult.orderId,
                    purchaseResult.purchaseId,
                    purchaseResult.productId,
                    purchaseResult.invoiceId,
                    purchaseResult.quantity,
                    purchaseResult.purchaseType,
                    purchaseResult.sandbox,
                    purchaseResult.productType,
                    purchaseResult.cause
                )
            else -> RuStorePaymentException.RuStorePaymentCommonException("Incorrect type of purchase result: ${purchaseResult::class.java.simpleName}")
                .also { owner.crashReporter.value.tracer.report(it) }
                .let { throw it }
        }
    }
}
