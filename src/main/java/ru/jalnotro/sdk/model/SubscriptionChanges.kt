/*
 * Records a subscription's status change from oldStatus to currentStatus, keyed by subscription
 * id.
 */
package ru.jalnotro.sdk.model

import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus

data class SubscriptionChanges(
    val subscriptionId: String,
    val currentStatus: SubscriptionStatus,
    val oldStatus: SubscriptionStatus
)
