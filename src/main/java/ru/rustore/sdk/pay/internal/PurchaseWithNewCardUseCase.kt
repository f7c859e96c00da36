package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map

/**
 * Starts the payment of the purchase with a new card; the card is entered on the page it names.
 */
internal class PurchaseWithNewCardUseCase(private val sessionManager: SessionManager) {
    fun execute(purchaseId: PurchaseId, invoiceId: InvoiceId): Single<NewCardPurchaseParams> =
        sessionManager.startPayment(purchaseId, PaymentMethodNewCard.type).map { payment ->
            NewCardPurchaseParams(
                paymentUrl = Url(payment.getString("paymentUrl")),
                purchaseId = purchaseId,
                invoiceId = invoiceId,
                purchaseType = PurchaseType.valueOf(payment.getString("purchaseType")),
            )
        }
}

/** Starts a payment of [purchaseId] by the method of [type]; succeeds with the server's payment. */
internal fun SessionManager.startPayment(purchaseId: PurchaseId, type: String, extras: JSONObject = JSONObject()): Single<JSONObject> =
    request(PaymentRequest.Json("api/v1/purchases/${purchaseId.value}/payments", extras.put("type", type).toString()))
        .map { response -> JSONObject(response.body).getJSONObject("body") }
