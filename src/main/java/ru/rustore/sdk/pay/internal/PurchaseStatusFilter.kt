/*
 * Sorts purchase statuses from the application, product and subscription models into confirmed or
 * not confirmed.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.ApplicationPurchaseStatus
import ru.rustore.sdk.pay.model.ProductPurchaseStatus
import ru.rustore.sdk.pay.model.PurchaseStatus
import ru.rustore.sdk.pay.model.SubscriptionPurchaseStatus

internal class PurchaseStatusFilter(
    purchaseStatusHandler: PurchaseStatusHandler
) : (PurchaseStatus) -> StatusCheckResult {

    /**
     * Only four statuses count as confirmed. For products, PAID is treated like CONFIRMED; for
     * subscriptions, ACTIVE counts. Every other status yields NotConfirmed.
     */
    override fun invoke(status: PurchaseStatus): StatusCheckResult = when (status) {
        ApplicationPurchaseStatus.CONFIRMED -> StatusCheckResult.Confirmed
        ProductPurchaseStatus.CONFIRMED -> StatusCheckResult.Confirmed
        ProductPurchaseStatus.PAID -> StatusCheckResult.Confirmed
        SubscriptionPurchaseStatus.ACTIVE -> StatusCheckResult.Confirmed
        else -> StatusCheckResult.NotConfirmed
    }
}
