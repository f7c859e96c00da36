package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.ProductId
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

    /** The purchase the sheet shows: where it is paid from, its product and its order. */
    fun track(purchaseState: PaymentSource?, productId: ProductId?, orderId: PurchaseId?) = send(
        "PaySheetPurchaseState",
        mapOf(
            "rustore_payment" to purchaseState?.value,
            "productId" to productId?.value,
            "orderId" to orderId?.value,
        ),
    )

    /** An event of the coupon sheet, with its own [params]. */
    fun track(event: String, params: Map<String, Any?>) = send(event, params)

    /** A failed discount request of [invoiceId] paid for from [paymentSource]. */
    fun trackError(paymentSource: PaymentSource, invoiceId: InvoiceId, message: String?) {
        send(
            "paySheetCouponSheet.error",
            mapOf(
                "rustore_payment" to paymentSource.value,
                "invoiceId" to invoiceId.value,
                "message" to message,
            ),
        )
    }
}
