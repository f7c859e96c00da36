package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.PurchaseType

/**
 * The pay sheet's analytics events, each handed to [send] by name with its parameters.
 */
internal class Analytics(private val send: (String, Map<String, Any?>) -> Unit) {

    fun trackPaymentStart(paymentSource: PaymentSource, invoiceId: InvoiceId, purchaseId: PurchaseId, paymentMethod: PaymentMethod) {
        send(
            "PaySheetPaymentProceed",
            mapOf(
                "rustore_payment" to paymentSource.value,
                "invoiceId" to invoiceId.value,
                "purchaseId" to purchaseId.value,
                "method_type" to paymentMethod.type,
            ),
        )
    }

    fun trackPurchaseStarted(purchaseType: PurchaseType, paymentSource: PaymentSource, invoiceId: InvoiceId?, purchaseId: PurchaseId?) {
        send(
            "PaySheetPurchaseStarted",
            mapOf(
                "rustore_payment" to paymentSource.value,
                "invoiceId" to invoiceId?.value,
                "purchaseId" to purchaseId?.value,
                "purchaseType" to purchaseType.name,
            ),
        )
    }

    fun sendPurchaseStarted(newPurchaseId: PurchaseId, paymentSource: PaymentSource, invoiceId: InvoiceId, purchaseId: PurchaseId?) {
        send(
            "PaySheetPurchaseStarted",
            mapOf(
                "rustore_payment" to paymentSource.value,
                "invoiceId" to invoiceId.value,
                "purchaseId" to purchaseId?.value,
                "newPurchaseId" to newPurchaseId.value,
            ),
        )
    }
}
