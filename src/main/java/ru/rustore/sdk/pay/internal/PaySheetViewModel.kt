/*
 * Drives the payment sheet for one product purchase, taking its collaborators from the global
 * PaymentComponent and starting the purchase request for the stored active purchase. Sheet state
 * lives in a state subject that starts Empty. Choosing a method updates the shared last-used
 * method repository and rebuilds the Content state. proceedPayment either hands off to the
 * navigator or starts a card-binding or SBP flow. Errors reach handleError, and every subscription
 * is disposed in onCleared.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.subscribe
import ru.rustore.sdk.reactive.observable.subscribeOn
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.subject.MutableStateSubject
import ru.rustore.sdk.reactive.subject.Subject
import ru.rustore.sdk.reactive.subject.asSubject

internal class PaySheetViewModel : ViewModel() {

    val paymentSystemTrigger: PaymentSystemTrigger
    val purchaseRepository: EventHolder
    val paymentMethodState: LastUsedPaymentMethodRepository
    /**
     * Read-only view of stateSubject for observers; all writes in this class go through
     * stateSubject.value.
     */
    val state: Subject<PurchaseContent>
    val bindingInteractor: BindingInteractor
    val sbpInteractor: SbpInteractor
    val productPurchaseMapper: PurchaseInteractor2
    val purchaseUpdater: PurchaseRepository
    val stateSubject: MutableStateSubject<PurchaseContent>
    /**
     * Holds the subscriptions from the purchase request and from the card and SBP flows, so
     * onCleared can dispose each one.
     */
    val disposables: ArrayList<Disposable>
    /**
     * Subscription to the last-used method stream, kept apart from disposables and disposed in
     * onCleared.
     */
    var purchaseSubscription: Disposable? = null
    val paySheetAnalytics: AnalyticsDependencies2
    val router: NavigatorHolder
    val errorReporter: CrashReporter

    init {
        val closureComponent = PaymentComponent.instance
        // Construction fails with RuStorePayClientNotCreated when PaymentComponent has no
        // instance, so the client has to exist before this view model is built.
        if (closureComponent == null) {
            throw RuStorePaymentException.RuStorePayClientNotCreated(
                "To get an instance of the RuStorePayClient, you must first initialize it"
            )
        } else {
            val productPurchaseRepository: ProductPurchaseRepository =
                closureComponent.productPurchaseRepository.value
            paymentSystemTrigger = closureComponent.paymentSystemTrigger.value
            val repositoryProvider: RepositoryProvider = closureComponent.repositoryProvider.value
            purchaseRepository = closureComponent.eventHolder.value
            paymentMethodState = closureComponent.lastUsedPaymentMethodRepository.value
            bindingInteractor = closureComponent.bindingInteractor.value
            sbpInteractor = closureComponent.sbpInteractor.value
            productPurchaseMapper = closureComponent.purchaseInteractor.value
            purchaseUpdater = closureComponent.purchaseRepository.value
            paySheetAnalytics = closureComponent.analyticsDependencies.value
            this.router = closureComponent.navigatorHolder.value
            this.errorReporter = closureComponent.crashReporter.value

            // While the state is not Content, onPaymentMethodSelected and proceedPayment return
            // without doing anything.
            val initialState = PurchaseContent.Empty
            val mutableStateSubject = MutableStateSubject<PurchaseContent>(initialState)
            this.stateSubject = mutableStateSubject
            this.state = mutableStateSubject.asSubject()
            disposables = ArrayList()

            val purchase = repositoryProvider.repository.storage.purchase
            // Only a ProductPurchaseRequest can be paid here. Any other stored purchase is
            // reported and passed to handleError, and because the state is still Empty the failure
            // result carries null for every purchase field.
            if (purchase !is ActivePurchaseType.ProductPurchaseRequest) {
                val exception = RuStorePaymentException.RuStorePayInvalidActivePurchase(
                    "No active update subscription purchase found"
                )
                this.errorReporter.tracer.report(exception)
                this.handleError(exception)
            } else {
                // Requests the purchase for the stored product id with the default type and
                // without the pre-initialised SDK, then chains ProductPurchaseHandler. observeOn
                // moves the result callbacks to the main dispatcher.
                val paymentSingle = productPurchaseRepository
                    .purchase(
                        productPurchase = ProductPurchaseParams(purchase.productId),
                        purchaseType = PurchaseConstants.PurchaseType2.Default,
                        usePreInitializedPaySDK = false
                    )
                    .flatMap(ProductPurchaseHandler(this))
                    .observeOn(Dispatchers.main)
                val successAction = ProductPurchaseSuccessReference(this)
                val errorAction = ProductPurchaseErrorReference(this)
                // The error reference is passed before the success reference, and the subscription
                // is kept so onCleared can cancel a request still in flight.
                val subscription = paymentSingle.subscribe(errorAction, successAction)
                disposables.add(subscription)
            }
        }

        purchaseSubscription?.dispose()
        val disposeFunc: (PaymentMethod) -> Unit = { this.onPaymentMethodSelected(it) }
        // Each method emitted by the last-used method repository, observed on the io dispatcher,
        // is passed to onPaymentMethodSelected.
        val observable = paymentMethodState
            .mSubject
            .observe()
            .subscribeOn(Dispatchers.io)
            .subscribe(onNext = disposeFunc)
        purchaseSubscription = observable
    }

    /**
     * Makes a method the active one in the Content state and records it as last used. The
     * repository is written and emitted only when the method differs, so the stream subscribed in
     * init does not emit again when it feeds the same method back here. Every call that finds
     * Content sends a PaySheetPaymentMethodSelect event.
     */
    fun onPaymentMethodSelected(method: PaymentMethod) {
        val state = stateSubject.value
        if (state !is PurchaseContent.Content) {
            return
        } else {
            if (paymentMethodState.selectedMethod != method) {
                paymentMethodState.selectedMethod = method
                paymentMethodState.mSubject.emit(method)
            }

            // An item is selected only if its method equals the chosen one. For example, items
            // card and wallet with wallet chosen become card unselected and wallet selected, and
            // each keeps its isEnabled flag.
            val methodCopies = state.methods.map { item ->
                PaymentItem(
                    paymentMethod = item.paymentMethod,
                    isSelected = item.paymentMethod == method,
                    isEnabled = item.isEnabled
                )
            }

            val productPurchase = state.productPurchase
            val newState = PurchaseContent.Content(
                productPurchase = productPurchase,
                methods = methodCopies,
                activePayMethod = method,
                productImageUrl = state.productImageUrl,
                productTitle = state.productTitle
            )
            stateSubject.value = newState

            // --- Analytics ---
            val analyticsProductType = PaymentSourceResolver.resolve(productPurchase.productType)
            // General parameters go in first, so the payment, purchaseId and method_type entries
            // put afterwards replace any keys with the same name. selectedBankName is added only
            // for SBP methods.
            val paramsDict = buildMap<String, Any?> {
                putAll(paySheetAnalytics.generalAnalyticsParametersFactory.create())
                AnalyticsParams.putPaymentParams(
                    this,
                    "rustore_payment",
                    analyticsProductType.value,
                    productPurchase.invoiceId,
                    "invoiceId"
                )
                put("purchaseId", productPurchase.purchaseId.value)
                put("method_type", PaymentSourceResolver.resolveMethodType(method))
                if (method is SbpPaymentMethod) {
                    put("selectedBankName", method.bankInfo.text)
                }
            }

            paySheetAnalytics.analyticsSender.send(
                "PaySheetPaymentMethodSelect",
                paramsDict
            )
        }
    }

    /**
     * A PaymentRedirectError opens its URL and shows no result. Any other error becomes a
     * ProcessFailure shown by the navigator. Its purchase fields come from the current Content
     * state, or are null when the state is not Content.
     */
    fun handleError(error: Throwable) {
        if (error is PaymentRedirectError) {
            val url: Url = error.url
            this.router.navigator.openUrl(url)
        } else {
            val currentState = stateSubject.value as? PurchaseContent.Content
            val productPurchase = currentState?.productPurchase
            val purchaseId = productPurchase?.purchaseId
            val invoiceId = productPurchase?.invoiceId
            val orderId = productPurchase?.orderId
            // Quantity is filled only for ConsumableDetails; any other details give null.
            val quantity = (productPurchase?.details as? ConsumableDetails)?.quantity
            val productId = productPurchase?.productId
            val purchaseType = productPurchase?.purchaseType
            val productType = productPurchase?.productType
            val sandbox = productPurchase?.sandbox

            val processResult = PurchaseOutcome.PurchaseProcessResult.ProcessFailure(
                orderId = orderId,
                purchaseId = purchaseId,
                productId = productId,
                invoiceId = invoiceId,
                quantity = quantity,
                purchaseType = purchaseType,
                sandbox = sandbox,
                productType = productType,
                cause = error
            )
            this.router.navigator.showResult(result = processResult, isRepayment = false)
        }
    }

    override fun onCleared() {
        purchaseSubscription?.dispose()
        disposables.forEach { it.dispose() }
        super.onCleared()
    }

    /**
     * Pays with the active method of the Content state and returns early when the state is not
     * Content or no method is active. The PaySheetPaymentProceed event goes out before the method
     * type is checked, so it is sent even for the Erip and unsupported branches.
     */
    fun proceedPayment() {
        val state = stateSubject.value
        if (state !is PurchaseContent.Content) {
            return
        } else {
            val selectedPaymentMethod = state.activePayMethod ?: return
            val productPurchase = state.productPurchase

            // --- Analytics ---
            val analyticsProductType = PaymentSourceResolver.resolve(productPurchase.productType)
            val paramsDict = buildMap<String, Any?> {
                putAll(paySheetAnalytics.generalAnalyticsParametersFactory.create())
                AnalyticsParams.putPaymentParams(
                    this,
                    "rustore_payment",
                    analyticsProductType.value,
                    productPurchase.invoiceId,
                    "invoiceId"
                )
                put("purchaseId", productPurchase.purchaseId.value)
                put("method_type", PaymentSourceResolver.resolveMethodType(selectedPaymentMethod))
                if (selectedPaymentMethod is SbpPaymentMethod) {
                    put("selectedBankName", selectedPaymentMethod.bankInfo.text)
                }
            }

            paySheetAnalytics.analyticsSender.send(
                "PaySheetPaymentProceed",
                paramsDict
            )

            when (selectedPaymentMethod) {
                is PaymentMethodCard -> {
                    // Setting Empty first makes later selection and proceed calls return early
                    // while the binding runs. Its error and redirect results come back through the
                    // two handlers on the main dispatcher.
                    stateSubject.value = PurchaseContent.Empty
                    val binding = bindingInteractor
                        .startBinding(productPurchase.purchaseId, productPurchase.invoiceId)
                        .observeOn(Dispatchers.main)
                        .subscribe(PurchaseErrorHandlerFunction(this), PaymentRedirectHandler(this))
                    disposables.add(binding)
                }

                is PaymentMethodBinding -> {
                    // The saved-card, new-card, SBP, wallet and bank-app branches only navigate
                    // and leave the Content state as it is.
                    val bindingId = selectedPaymentMethod.bindingId
                    this.router.navigator.openBinding(bindingId, productPurchase.purchaseId)
                }

                is PaymentMethodNewCard -> {
                    this.router.navigator.openNewCard(productPurchase.purchaseId)
                }

                is SbpPaymentMethod -> {
                    this.router.navigator.openBindingPayment(
                        selectedPaymentMethod.bindingId,
                        productPurchase.purchaseId
                    )
                }

                is PaymentMethodWallet -> {
                    this.router.navigator.openWallet(productPurchase.purchaseId)
                }

                is PaymentMethodMobile -> {
                    // As with card binding, the state becomes Empty before the SBP flow starts,
                    // and its subscription is kept for onCleared.
                    stateSubject.value = PurchaseContent.Empty
                    val sbp = sbpInteractor
                        .start(productPurchase.purchaseId, productPurchase.invoiceId)
                        .observeOn(Dispatchers.main)
                        .subscribe(SbpErrorHandler(this), SbpSuccessHandler(this))
                    disposables.add(sbp)
                }

                is PaymentMethodBankApp -> {
                    this.router.navigator.openBankApp(selectedPaymentMethod.bindingId)
                }

                is PaymentMethodErip -> {
                    // do nothing
                }

                is PaymentMethodUnsupported, PaymentMethodRedirect, SberPayPaymentMethod, PaymentMethodHidden -> {
                    // In this branch only PaymentMethodUnsupported is a type check; the other
                    // three are matched by equality. The exception is reported, then shown as a
                    // failure result through handleError using the current purchase fields.
                    val exception = RuStorePaymentException.RuStorePaymentCommonException(
                        "Unsupported payment method: $selectedPaymentMethod"
                    )
                    this.errorReporter.tracer.report(exception)
                    this.handleError(exception)
                }
            }
        }
    }
}
