package ru.rustore.sdk.pay.internal

import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import org.json.JSONObject
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.single.subscribeOn

/**
 * A pay sheet screen that starts payments: once the user is back from the payment page or bank
 * app, the sheet ends on the purchase's result as the server gives it.
 */
internal abstract class PayFragment(@LayoutRes layout: Int) : Fragment(layout) {

    protected val component get() = PaymentComponent.instance!!
    protected val navigator get() = (requireActivity() as PayActivity).navigator
    protected val cachedDataSource get() = component.purchaseRepository.value.cachedDataSource
    protected val disposables = mutableListOf<Disposable>()

    override fun onResume() {
        super.onResume()
        // back from the payment page or bank app: the server says how it went
        val purchase = cachedDataSource.productPurchase ?: return
        if (cachedDataSource.paymentEvent == null) return
        cachedDataSource.paymentEvent = null
        request(PaymentRequest.Get("api/v1/purchases/${purchase.purchaseId.value}", emptyMap())) { body ->
            navigator.showPurchaseResult(PurchaseMapper(body))
        }
    }

    override fun onDestroyView() {
        disposables.forEach { it.dispose() }
        disposables.clear()
        super.onDestroyView()
    }

    /** Starts the payment of [purchaseId] by the method of [type] and hands its page to [onPaymentUrl]. */
    fun startPayment(purchaseId: PurchaseId, type: String, extras: JSONObject = JSONObject(), onPaymentUrl: (Url) -> Unit) {
        showLoading(true)
        disposables += component.sessionManager.value.startPayment(purchaseId, type, extras)
            .subscribeOn(Dispatchers.io)
            .observeOn(Dispatchers.main)
            .subscribe(
                onError = { error -> navigator.finish(Result.failure(error)) },
                onSuccess = { payment ->
                    showLoading(false)
                    component.purchaseRepository.value.execute(PaymentEvents.RedirectRequested)
                    onPaymentUrl(Url(payment.getString("paymentUrl")))
                },
            )
    }

    protected fun showLoading(loading: Boolean) {
        view?.findViewById<View>(R.id.progress_indicator_layout)?.isVisible = loading
        view?.findViewById<View>(R.id.content_layout)?.isVisible = !loading
    }

    /** Runs [request] off the main thread and hands its `body` to [onBody] on it; a failure ends the sheet. */
    protected fun request(request: PaymentRequest, onBody: (JSONObject) -> Unit) =
        load(component.sessionManager.value.request(request).map { response -> JSONObject(response.body).getJSONObject("body") }, onBody)

    /** The purchase's payment methods as the server offers them, handed to [onExtras] on the main thread. */
    protected fun loadPaymentMethods(purchaseId: PurchaseId, onExtras: (PaymentExtras) -> Unit) =
        load(component.paymentSystemTrigger.value.checkPurchaseStatus(purchaseId), onExtras)

    private fun <T : Any> load(single: Single<T>, onResult: (T) -> Unit) {
        disposables += single
            .subscribeOn(Dispatchers.io)
            .observeOn(Dispatchers.main)
            .subscribe(
                onError = { error -> navigator.finish(Result.failure(error)) },
                onSuccess = onResult,
            )
    }
}
