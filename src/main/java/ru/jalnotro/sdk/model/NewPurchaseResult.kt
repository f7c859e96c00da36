/*
 * Models the outcome of a purchase as either an Error wrapping the failure or a Success carrying
 * product and order identifiers. The companion builds a Success from network purchase objects,
 * choosing the product type by the source type and setting the count to 1.
 */
package ru.jalnotro.sdk.model

import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge

sealed class NewPurchaseResult {
    data class Error(val throwable: Throwable): NewPurchaseResult()

    data class Success(
        val productId: String,
        val productGuid: String,
        val productType: MarketProductType,
        val count: Int,
        val token: String,
        val orderId: String,
        val orderToken: String,
        val isTest: Boolean,
        val purchaseUserParams: PurchaseUserParams?
    ): NewPurchaseResult()

    companion object {
        /**
         * Maps a repeatable purchase: product id and guid come from purchase.product, and order
         * id, token and test flag from purchase.order.
         */
        fun from(purchase: ActivePurchase): Success {
            return Success(
                purchase.product.id,
                purchase.product.guid,
                MarketProductType.REPEATABLE_PURCHASE,
                1,
                purchase.token,
                purchase.order.id,
                purchase.order.token,
                purchase.order.isTest,
                purchase.purchaseUserParams,
            )
        }
        /**
         * Same mapping for a subscription awaiting acknowledgement, but it reads id and guid from
         * purchase.subscription.
         */
        fun from(purchase: SubscriptionToAcknowledge): Success {
            return Success(
                purchase.subscription.id,
                purchase.subscription.guid,
                MarketProductType.SUBSCRIPTION,
                1,
                purchase.token,
                purchase.order.id,
                purchase.order.token,
                purchase.order.isTest,
                purchase.purchaseUserParams,
            )
        }
    }
}
