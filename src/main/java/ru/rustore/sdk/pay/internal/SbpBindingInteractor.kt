package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.subscribeOn
import ru.rustore.sdk.reactive.subject.MutableStateSubject

/**
 * Payments with a bank bound to the fast payment system, and the purchase state they report.
 */
internal class SbpBindingInteractor(
    val purchaseEventRepository: EventHolder,
    val bindingRepository: BindingRepository,
) {
    val activePurchaseStateRepository = ActivePurchaseStateRepository()

    class ActivePurchaseStateRepository {
        val state = MutableStateSubject<PaymentEvent?>(null)

        fun onStateChanged(event: PaymentEvent) {
            state.value = event
        }
    }

    class BindingRepository(private val sessionManager: SessionManager) {

        /** Pays [purchaseId] with the binding [bindingId]; succeeds with the purchase as the server then has it. */
        fun bind(bindingId: String, purchaseId: PurchaseId): Single<Purchase> =
            sessionManager.startPayment(purchaseId, SbpPaymentMethod.TYPE, JSONObject().put("bindingId", bindingId))
                .flatMap { sessionManager.request(PaymentRequest.Get("api/v1/purchases/${purchaseId.value}", emptyMap())) }
                .map { response -> PurchaseMapper(JSONObject(response.body).getJSONObject("body")) }
                .subscribeOn(Dispatchers.io)
    }
}
