/*
 * Sends one analytics event when a coupon is selected in the payment sheet, built from the values
 * given to the constructor.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId

internal class CouponSelectedAnalytics(
    private val analytics: DiscountSelectionReducer,
    private val couponId: String,
    private val productType: PaymentSource,
    private val invoiceId: InvoiceId,
) : (Discount) -> Unit {
    /**
     * The event's parameters come only from the constructor values; the Discount argument is not
     * read.
     */
    override fun invoke(discount: Discount) {
        with(analytics.analytics) {
            val parameters = buildMap {
                put("id_coupon", couponId)
                // Adds the product type under "rustore_payment" and the invoice under "invoiceId"
                // to the same map that already holds "id_coupon".
                AnalyticsParams.putPaymentParams(
                    this,
                    productTypeKey = "rustore_payment",
                    productType = productType.value,
                    invoiceId = invoiceId,
                    invoiceIdKey = "invoiceId"
                )
            }
            // Sent through the tracker that the reducer exposes, under the coupon sheet's select
            // event name.
            track("paySheetCouponSheet.select", parameters)
        }
    }
}
