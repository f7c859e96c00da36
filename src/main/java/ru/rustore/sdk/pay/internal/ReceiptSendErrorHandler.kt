/*
 * On a failed receipt send, reports a PaySheetGetReceiptSendError analytics event and moves the
 * presenter into ReceiptSendErrorState for the given email.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.AppUserEmail

internal class ReceiptSendErrorHandler(
    private val viewModel: PaySheetPresenter,
    private val email: AppUserEmail,
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        with(viewModel) {
            // Both values come from the cached purchase and are null when none is cached;
            // rustore_payment and invoiceId are then left out, while error_message falls back to
            // an empty string.
            val productPurchase = purchaseRepository.cachedDataSource.productPurchase
            val productType = productPurchase?.productType?.let(PaymentSourceResolver::resolve)
            val invoiceId = productPurchase?.invoiceId
            val errorType = throwable.resolve()
            val errorMessage = throwable.message
            val params = buildMap<String, String> {
                putAll(generalAnalyticsSender.generalAnalyticsParametersFactory.create())
                put("error_type", errorType)
                if (productType != null) {
                    put("rustore_payment", productType.value)
                }
                invoiceId?.value?.let { put("invoiceId", it) }
                put("purchaseId", purchaseId.value)
                put("error_message", errorMessage ?: "")
            }
            generalAnalyticsSender.analyticsSender.send("PaySheetGetReceiptSendError", params)
            state.value = PaySheetState.ReceiptSendErrorState(email)
        }
    }
}
