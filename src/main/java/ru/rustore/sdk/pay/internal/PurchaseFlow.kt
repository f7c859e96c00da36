/*
 * Routes a chosen payment method for a purchase: each call first records a payment-start analytics
 * event, then runs a new-card or mobile-phone purchase asynchronously, opens a navigator screen,
 * does nothing, or reports an unsupported-method failure. Asynchronous purchases are observed on
 * the main dispatcher and their subscriptions are handed to the caller's addDisposable, so this
 * class keeps none of them. Failures end in reportPurchaseFailure, which builds the failure result
 * from whatever product purchase the repository currently holds and passes it to the navigator.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe

internal class PurchaseFlow(
    private val purchaseWithNewCardUseCase: PurchaseWithNewCardUseCase,
    private val purchaseWithMobilePhoneUseCase: PurchaseWithMobilePhoneUseCase,
    val updateApplicationPurchaseTypeUseCase: PurchaseTypeUpdater,
    val updateProductPurchaseTypeUseCase: PurchaseInteractor2,
    val setPaymentTypeUseCase: PurchaseRepository,
    private val getProductPurchaseUseCase: ProductPurchaseHolder,
    val router: NavigationHolder,
    val analytics: Analytics,
    private val logger: CrashReporter,
) {

    /**
     * showLoading is called only in the two asynchronous branches, just before subscribing; the
     * navigation branches and the unsupported branch never call it.
     */
    fun handlePaymentMethod(
        purchaseId: PurchaseId,
        invoiceId: InvoiceId,
        productType: ProductType,
        paymentMethod: PaymentMethod,
        showLoading: () -> Unit,
        addDisposable: (Disposable) -> Unit,
    ) {
        // The source is derived from productType alone and is used only for the start event below.
        val paymentSource = PaymentSourceResolver.resolve(productType)
        analytics.trackPaymentStart(paymentSource, invoiceId, purchaseId, paymentMethod)

        when (paymentMethod) {
            is PaymentMethodNewCard -> {
                showLoading()
                // observeOn(main) makes both the error and success handlers run on the main
                // thread; the resulting Disposable goes to addDisposable rather than being stored
                // here.
                purchaseWithNewCardUseCase
                    .execute(purchaseId, invoiceId)
                    .observeOn(Dispatchers.main)
                    .subscribe(
                        NewCardErrorHandler(this),
                        NewCardPurchaseHandler(this, productType, invoiceId, purchaseId)
                    )
                    .run(addDisposable)
            }
            is PaymentMethodBankApp -> {
                router.navigator.openBankApp(paymentMethod.bindingId)
            }
            is PaymentMethodWallet -> {
                router.navigator.openWallet(purchaseId)
            }
            is SbpPaymentMethod -> {
                router.navigator.openBindingPayment(paymentMethod.bindingId, purchaseId)
            }
            is PaymentMethodRedirect -> {
                router.navigator.openRedirect(purchaseId)
            }
            is PaymentMethodMobile -> {
                showLoading()
                purchaseWithMobilePhoneUseCase
                    .execute(purchaseId, invoiceId)
                    .observeOn(Dispatchers.main)
                    .subscribe(
                        MobileErrorHandler(this),
                        PhonePurchaseCallback(this, productType, invoiceId, purchaseId)
                    )
                    .run(addDisposable)
            }
            is PaymentMethodErip -> {
                // Nothing to do for this payment method
            }
            is PaymentMethodUnsupported, PaymentMethodCard, is PaymentMethodBinding, PaymentMethodHidden, SberPayPaymentMethod -> {
                // Covers methods this flow cannot pay with: the error goes to the crash tracer and
                // then to the failure result screen, and no purchase request is made.
                val throwable = RuStorePaymentException.RuStorePaymentCommonException("Unsupported payment method: $paymentMethod")
                logger.tracer.report(throwable)
                reportPurchaseFailure(throwable)
            }
        }
    }

    /**
     * Every field is read through a nullable purchase: if the repository holds none, the result
     * still carries the cause, with all ids null.
     */
    fun reportPurchaseFailure(throwable: Throwable) {
        val productPurchase = getProductPurchaseUseCase.holder.repository.productPurchase
        val purchaseId = productPurchase?.purchaseId
        val invoiceId = productPurchase?.invoiceId
        // quantity is filled only for ConsumableDetails, e.g. a consumable with quantity 3 gives
        // 3; other details or none give null. autoAnalytics is passed as false.
        router.navigator.showPurchaseResult(
            result = PurchaseOutcome.PurchaseProcessResult.ProcessFailure(
                orderId = productPurchase?.orderId,
                purchaseId = purchaseId,
                productId = productPurchase?.productId,
                invoiceId = invoiceId,
                quantity = when (val details = productPurchase?.details) {
                    is ConsumableDetails -> details.quantity
                    else -> null
                },
                purchaseType = productPurchase?.purchaseType,
                sandbox = productPurchase?.sandbox,
                productType = productPurchase?.productType,
                cause = throwable,
            ),
            autoAnalytics = false,
        )
    }
}
