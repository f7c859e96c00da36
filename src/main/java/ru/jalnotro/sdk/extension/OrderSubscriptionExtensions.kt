/*
 * Flattens an order subscription response into the acknowledgement model by copying its token and
 * chosen fields of its subscription, order and user parameters.
 */
package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.PurchaseUserParams
import ru.jalnotro.sdk.model.networkrequest.BoughtSubscriptionToAcknowledge
import ru.jalnotro.sdk.model.networkrequest.OrderSubscriptionResponse
import ru.jalnotro.sdk.model.networkrequest.PurchaseOrder
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge

internal fun OrderSubscriptionResponse.toSubscriptionToAcknowledge() = SubscriptionToAcknowledge(
    token = token,
    subscription = BoughtSubscriptionToAcknowledge(
        guid = subscription.guid,
        id = subscription.id,
        name = subscription.name
    ),
    order = PurchaseOrder(
        id = order.id,
        token = order.token
    ),
    purchaseUserParams = PurchaseUserParams(
        obfuscatedAccountId = purchaseUserParams?.obfuscatedAccountId,
        obfuscatedProfileId = purchaseUserParams?.obfuscatedProfileId
    )
)
