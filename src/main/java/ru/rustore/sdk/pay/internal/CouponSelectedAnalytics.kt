package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.InvoiceId

internal class CouponSelectedAnalytics(
    private val analytics: DiscountSelectionReducer,
    private val couponId: String,
    private val productType: BillingApplicationErrorSource,
    private val invoiceId: InvoiceId,
) : (Discount) -> Unit {
    override fun invoke(discount: Discount) {
        with(analytics.analytics) {
            val parameters = buildMap {
                // General parameters go in first, so the coupon and payment keys put afterwards
                // replace any same-named entries.
                putAll(generalParametersFactory.generalParameters())
                put("id_coupon", couponId)
                addPaymentParams(
                    billingApplication = "rustore_payment",
                    productType = productType.value,
                    productId = invoiceId,
                    productIdName = "invoiceId"
                )
            }
            // The event name is fixed for the coupon sheet's select action.
            analyticsSender.send(screenName = "paySheetCouponSheet.select", parameters = parameters)
        }
    }
}
