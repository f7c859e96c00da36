/*
 * A ViewModel that holds the pay sheet's receipt state and services, all read from the
 * `PaymentComponent` singleton when it is built. `sendReceipt` resets the state, posts the e-mail
 * as JSON for the cached purchase, goes back on success and hands failures to
 * `ReceiptSendErrorHandler` with that e-mail. Its subscriptions are disposed when the ViewModel is
 * cleared.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import org.json.JSONObject
import ru.rustore.sdk.pay.model.AppUserEmail
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.single.subscribeOn
import ru.rustore.sdk.reactive.subject.MutableStateSubject

/**
 * Keeps the pay sheet's state for its screens: the purchase being paid and where its receipt goes.
 */
internal class PaySheetPresenter : ViewModel() {

    /**
     * Creating the presenter before the payment component exists throws
     * `RuStorePayClientNotCreated`.
     */
    private val component = PaymentComponent.instance ?: throw RuStorePaymentException.RuStorePayClientNotCreated(
        "To get an instance of the RuStorePayClient, you must first initialize it"
    )
    val router: NavigatorHolder = component.navigatorHolder.value
    val purchaseRepository: PurchaseRepository = component.purchaseRepository.value
    val generalAnalyticsSender: AnalyticsDependencies2 = component.analyticsDependencies.value
    val state = MutableStateSubject<PaySheetState>(PaySheetState.Idle)
    /**
     * Read on each use. With no cached purchase the id is empty, giving the path
     * `api/v1/purchases//receipt`.
     */
    val purchaseId: PurchaseId
        get() = purchaseRepository.cachedDataSource.productPurchase?.purchaseId ?: PurchaseId("")
    private val disposables = mutableListOf<Disposable>()

    /** Has the purchase's receipt sent to [email]; back on the sheet once the server takes it. */
    fun sendReceipt(email: AppUserEmail) {
        // Reset first so an earlier error state does not stay shown while the new request runs.
        state.value = PaySheetState.Idle
        val body = JSONObject().put("email", email.value).toString()
        disposables += component.sessionManager.value
            .request(PaymentRequest.Json("api/v1/purchases/${purchaseId.value}/receipt", body))
            .subscribeOn(Dispatchers.io)
            .observeOn(Dispatchers.main)
            .subscribe(onError = ReceiptSendErrorHandler(this, email), onSuccess = { router.navigator.back() })
    }

    /**
     * Disposing stops callbacks from reaching a router or state after the ViewModel is gone.
     */
    override fun onCleared() {
        disposables.forEach { it.dispose() }
        super.onCleared()
    }
}
