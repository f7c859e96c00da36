/*
 * Handles a loaded purchase on the pay sheet. Purchase details that are not a subscription are
 * reported and passed to the view model's error handler. For subscription details it emits the
 * sheet content state, then sends two analytics events: one that the sheet has loaded, and one
 * listing the payment methods. Both events start from the same general parameters.
 */
package ru.rustore.sdk.pay.internal

import ru.ok.tracer.lite.crash.report.TracerCrashReportLite
import ru.rustore.sdk.pay.model.RuStorePaymentException

internal class ProductPurchaseSuccessReference(private val receiver: PaySheetViewModel) : (Pair<PaymentExtras, ProductPurchase>) -> Unit
{
    override fun invoke(pair: Pair<PaymentExtras, ProductPurchase>)
    {
        val paymentExtras = pair.first
        val productPurchase = pair.second
        var selectedPaymentMethod = paymentExtras.selectedPaymentMethod

        if (selectedPaymentMethod == null) {
            // Without an explicit selection the first method of the unfiltered list is used, so an
            // empty list throws NoSuchElementException. If that first method is hidden, no item in
            // the list is marked selected.
            selectedPaymentMethod = paymentExtras.paymentMethods.first()
        }

        val details = productPurchase.details

        // A null details value also takes this branch, and the message then ends in "null".
        if (details !is PurchaseDetails.Subscription) {
            val exception = RuStorePaymentException.RuStorePayInvalidActivePurchase(
                "Invalid purchase info type for subscription update: " + details?.javaClass?.name
            )
            receiver.errorReporter.tracer.report(exception)
            receiver.handleError(exception)
        } else
        {
            // Example: methods [hidden H, card C], selection null gives selected H and items
            // [C(false)].
            val collected = paymentExtras.paymentMethods.filter { it !is PaymentMethodHidden }
            val asPaymentItem = collected.map() { PaymentItem(it, it == selectedPaymentMethod, false) }
            val uri = details.icon.value
            // The state is emitted before any analytics call, so a failing sender cannot hold back
            // the content.
            receiver.stateSubject.emit(
                PurchaseContent.Content(
                productPurchase,
                asPaymentItem,
                selectedPaymentMethod,
                uri,
                details.title.value
            ))

            // Событие загрузки платёжной шторки
            val loadedProductType = PaymentSourceResolver.resolve(productPurchase.productType)
            val loadedInvoiceId = productPurchase.invoiceId
            val loadedPurchaseId = productPurchase.purchaseId
            // General parameters go in first, so the payment keys and purchaseId put afterwards
            // replace any equal keys.
            val loadedParams = buildMap<String, String> {
                putAll(receiver.paySheetAnalytics.generalAnalyticsParametersFactory.create())
                AnalyticsParams.putPaymentParams(this, "rustore_payment", loadedProductType.value, loadedInvoiceId, "invoiceId")
                put("purchaseId", loadedPurchaseId.value)
            }
            receiver.paySheetAnalytics.analyticsSender.send("PaySheetLoaded", loadedParams)

            // Событие со списком доступных способов оплаты
            val methodsProductType = PaymentSourceResolver.resolve(productPurchase.productType)
            val methodsInvoiceId = productPurchase.invoiceId
            val methodsPurchaseId = productPurchase.purchaseId
            val paymentMethods = asPaymentItem.map() { it.paymentMethod }
            // toSet drops duplicate methods before naming them.
            val methodNames = paymentMethods.toSet().joinToString(transform = PaymentMethodNameFormatter)
            val savedBankNames = paymentMethods
                .filterIsInstance<SbpPaymentMethod>()
                .joinToString(transform = SavedSbpBankNameFormatter)
            val methodsParams = buildMap<String, String> {
                putAll(receiver.paySheetAnalytics.generalAnalyticsParametersFactory.create())
                AnalyticsParams.putPaymentParams(this, "rustore_payment", methodsProductType.value, methodsInvoiceId, "invoiceId")
                put("purchaseId", methodsPurchaseId.value)
                put("paymentMethods", methodNames)
                // The bank key is sent only when at least one SBP method yields a non-blank name.
                if (savedBankNames.isNotBlank()) {
                    put("sbp_saved_bank_names", savedBankNames)
                }
            }
            receiver.paySheetAnalytics.analyticsSender.send("PaySheetPaymentAvailableMethods", methodsParams)
        }
    }
}
