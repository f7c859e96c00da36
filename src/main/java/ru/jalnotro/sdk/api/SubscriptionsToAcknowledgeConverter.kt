/*
 * Maps each OrderSubscriptionResponse to a SubscriptionToAcknowledge with
 * toSubscriptionToAcknowledge, returning an array with the same length and order; empty input
 * gives an empty array.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.extension.toSubscriptionToAcknowledge
import ru.jalnotro.sdk.model.networkrequest.OrderSubscriptionResponse
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge

private object SubscriptionsToAcknowledgeConverter : (Array<OrderSubscriptionResponse>) -> Array<SubscriptionToAcknowledge> {
    override fun invoke(result: Array<OrderSubscriptionResponse>): Array<SubscriptionToAcknowledge> {
        return result.map { donePurchaseResponse ->
            donePurchaseResponse.toSubscriptionToAcknowledge()
        }.toTypedArray()
    }
}
