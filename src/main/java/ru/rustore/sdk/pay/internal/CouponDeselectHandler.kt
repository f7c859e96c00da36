/*
 * Runs with a discount when a coupon is deselected and tracks one analytics event with the coupon
 * id plus payment parameters built from the product type and invoice id; the discount argument is
 * not read.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId

internal class CouponDeselectHandler(
    private val parent: DiscountSelectionReducer,
    private val couponId: String,
    private val productType: PaymentSource,
    private val invoiceId: InvoiceId
) : (Discount) -> Unit {

    override fun invoke(applicableDiscount: Discount) {
        val analytics = parent.analytics
        val params = buildMap<String, Any?> {
            put("id_coupon", couponId)
            AnalyticsParams.putPaymentParams(this, "rustore_payment", productType.value, invoiceId, "invoiceId")
        }
        analytics.track("paySheetCouponSheet.deselect", params)
    }
}
