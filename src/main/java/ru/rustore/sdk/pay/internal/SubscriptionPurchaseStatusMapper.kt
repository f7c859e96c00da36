package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.SubscriptionPurchaseStatus

/**
 * A subscription purchase's status by its name.
 */
internal class SubscriptionPurchaseStatusMapper {
    fun map(value: String): SubscriptionPurchaseStatus = SubscriptionPurchaseStatus.valueOf(value)
}
