/*
 * Reacts to a purchase status check. Confirmed publishes the stored outcome through the purchase
 * result router, NotConfirmed fails the payment flow with a common payment exception, and other
 * results are ignored.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.RuStorePaymentException

internal class PurchasePaymentResultHandler(
    private val paymentFlow: PaymentFlow,
    private val result: PurchaseOutcome
) : Function1<StatusCheckResult, Unit> {

	override operator fun invoke(result: StatusCheckResult) {
        when (result) {
            StatusCheckResult.Confirmed ->
                paymentFlow.holder.purchaseResultRouter.value
                    .publish(this@PurchasePaymentResultHandler.result, false)

            StatusCheckResult.NotConfirmed ->
                paymentFlow.fail(
                    throwable = RuStorePaymentException.RuStorePaymentCommonException(
                        message = "Error occurred during payment by saved card"
                    )
                )

            else -> {}
        }
    }
    
}
