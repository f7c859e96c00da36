package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.subscribeOn

/**
 * Starts a payment of the purchase by [type] (and [bindingId]); the server names the page it is paid at.
 */
internal fun SessionManager.startPayment(purchaseId: PurchaseId, type: String, bindingId: BindingId? = null): Single<Url> {
    val body = JSONObject().put("type", type).put("bindingId", bindingId?.value).toString()
    return request(PaymentRequest.Json("api/v1/purchases/${purchaseId.value}/payments", body))
        .map { response -> Url(JSONObject(response.body).getJSONObject("body").getString("paymentUrl")) }
        .subscribeOn(Dispatchers.io)
}
