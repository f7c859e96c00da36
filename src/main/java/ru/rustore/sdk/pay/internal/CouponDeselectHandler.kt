package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId

internal class CouponDeselectHandler(
    private val parent: DiscountSelectionReducer,
    private val couponId: String,
    private val productType: ErrorSource,
    private val invoiceId: InvoiceId
) : (Discount) -> Unit {

    /**
     * The discount argument is unused; the event carries only the coupon id given at construction.
     */
    override fun invoke(applicableDiscount: Discount) {
        val analytics = parent.analytics
        val params = buildMap<String, Any?> {
            putAll(analytics.commonParamsProvider.provide())
            // Put after the common params, so it replaces any common entry keyed "id_coupon".
            put("id_coupon", couponId)
            AnalyticsParams.putPaymentParams(this, "rustore_payment", productType.source, invoiceId, "invoiceId")
        }
        analytics.eventTracker.track("paySheetCouponSheet.deselect", params)
    }
}
