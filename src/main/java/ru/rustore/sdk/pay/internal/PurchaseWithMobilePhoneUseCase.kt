/*
 * Starts a mobile-phone payment through startPayment. It pairs the given purchase id with the
 * answer's purchase type and payment URL.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map

/**
 * Starts the payment of the purchase from the mobile phone account.
 */
internal class PurchaseWithMobilePhoneUseCase(private val sessionManager: SessionManager) {
    /**
     * The answer must name a PurchaseType constant and hold paymentUrl; otherwise valueOf or
     * getString throws inside map.
     */
    fun execute(purchaseId: PurchaseId, invoiceId: InvoiceId): Single<PurchaseWithMobilePhone> =
        sessionManager.startPayment(purchaseId, PaymentMethodMobile.type).map { payment ->
            PurchaseWithMobilePhone(
                purchaseId = purchaseId,
                purchaseType = PurchaseType.valueOf(payment.getString("purchaseType")),
                redirectUrl = Url(payment.getString("paymentUrl")),
            )
        }
}
