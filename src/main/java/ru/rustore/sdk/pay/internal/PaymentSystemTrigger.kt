package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map

/**
 * Asks the server how the purchase can be paid.
 */
internal class PaymentSystemTrigger(private val sessionManager: SessionManager) {

    fun checkPurchaseStatus(purchaseId: PurchaseId): Single<PaymentExtras> =
        sessionManager.request(PaymentRequest.Get("api/v1/purchases/${purchaseId.value}/payment-methods", emptyMap()))
            .map { response ->
                val methods = JSONObject(response.body).getJSONObject("body").getJSONObject("paymentMethods")
                val available = methods.getJSONArray("availablePaymentMethods")
                PaymentExtras(
                    paymentMethods = (0 until available.length()).map { PaymentMethodMapper.map(available.getJSONObject(it)) },
                    selectedPaymentMethod = methods.optJSONObject("selectedPaymentMethod")?.let(PaymentMethodMapper::map),
                    discount = null,
                )
            }
}
