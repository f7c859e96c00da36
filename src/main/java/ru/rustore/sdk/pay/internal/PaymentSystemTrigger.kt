/*
 * Sends one request for the purchase's payment methods through the session manager, then runs the
 * response through the parser and then the mapper to build the payment extras.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map

/**
 * Asks the server how the purchase can be paid.
 */
internal class PaymentSystemTrigger(
    private val sessionManager: SessionManager,
    private val parser: PaymentMethodsParser,
    private val mapper: PaymentExtrasMapperFunction,
) {

    /**
     * The purchase id goes straight into the path, which is relative to the session's host, and
     * the request carries no query parameters.
     */
    fun checkPurchaseStatus(purchaseId: PurchaseId): Single<PaymentExtras> =
        sessionManager.request(PaymentRequest.Get("api/v1/purchases/${purchaseId.value}/payment-methods", emptyMap()))
            .map(parser)
            .map(mapper)
}
