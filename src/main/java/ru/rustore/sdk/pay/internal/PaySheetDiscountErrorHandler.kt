/*
 * Handles a failed discount change on the pay sheet. It restores the screen from the stored coupon
 * state and emits an error state. It then sends a paySheetDiscountError analytics event with the
 * payment source, any invoice and purchase ids, and the error details.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException

internal class PaySheetDiscountErrorHandler(
    private val reloadAction: ViewStateUpdater,
    private val screenState: CouponState,
    private val discountContext: DiscountSelectionInteractor,
    private val discountEnabled: Boolean,
    private val productType: PaymentSource,
    private val invoiceId: InvoiceId?,
    private val purchaseId: PurchaseId?,
    private val sendState: EmitErrorFunction,
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        reloadAction(screenState)

        val analytics = discountContext.analytics

        // If discountEnabled is true, BonusSelectionError is emitted; if it is false,
        // BonusUnselectError is emitted.
        sendState(
            if (discountEnabled) {
                BonusSelectionError
            } else {
                BonusUnselectError
            },
        )

        val errorType = PaymentSourceResolver.resolveErrorType(error)
        // Only network exceptions carry a code; a null code, error type or id is left out of the
        // event.
        val errorCode = (error as? RuStorePaymentException.RuStorePaymentNetworkException)?.code
        // A null message is sent as an empty string.
        val errorMessage = error.message.orEmpty()

        analytics.track(
            "paySheetDiscountError",
            buildMap {
                put("rustore_payment", productType.value)
                invoiceId?.value?.let { put("invoiceId", it) }
                purchaseId?.value?.let { put("purchaseId", it) }
                put("error_message", errorMessage)
                errorType?.let { put("error_type", it) }
                errorCode?.let { put("error_code", it) }
            },
        )
    }
}
