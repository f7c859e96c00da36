package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.RuStorePaymentException

/**
 * Turns the result of a saved-card payment into completion or failure of the payment flow.
 */
internal class PurchasePaymentResultHandler(
    private val paymentFlow: PaymentFlow,
    private val result: PurchaseOutcome
) : Function1<PurchasePaymentResult, Unit> {

	override operator fun invoke(result: PurchasePaymentResult) {
        when (result) {
            // Completes with the outcome given at construction, not with the invoke argument that
            // shadows its name.
            PurchasePaymentResult.Confirmed ->
                paymentFlow.holder.outcomeState.value
                    .resultHandler
                    .complete(this@PurchasePaymentResultHandler.result, false)

            // Any other result value leaves the flow untouched.
            PurchasePaymentResult.NotConfirmed ->
                paymentFlow.fail(
                    throwable = RuStorePaymentException.RuStorePaymentCommonException(
                        message = "Error occurred during payment by saved card"
                    )
                )

            else -> {}
        }
    }
    
}
