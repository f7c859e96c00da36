/*
 * Declares the client contract for product, subscription and purchase queries. Each of these
 * queries comes in pairs: an Async form that reports through an SdkRequestResult callback and a
 * Sync form that returns the value directly. Paged queries add a page size and a cursor that
 * defaults to an empty string. Purchase screens are launched from a product or subscription with
 * optional user params and error handler, and the client also offers close, close listeners and a
 * cancellable user id request.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.MarketProductsPage
import ru.jalnotro.sdk.model.MarketSubscription
import ru.jalnotro.sdk.model.PurchaseUserParams
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.model.SubscriptionsPage
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.DonePurchase
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge

interface SdkApiClient {

    fun getActivePurchasesAsync(callback: (SdkRequestResult<Array<ActivePurchase>>) -> Unit)

    fun getActivePurchasesSync(): Array<ActivePurchase>

    fun getMarketProductsAsync(
        filter: MarketProductsFilter,
        callback: (SdkRequestResult<Array<MarketProduct>>) -> Unit
    )

    fun getMarketProductsSync(filter: MarketProductsFilter): Array<MarketProduct>

    /**
     * The cursor sits before the callback, so a caller relying on its default must pass the
     * callback by name or as a trailing lambda.
     */
    fun getMarketProductsPageAsync(
        filter: MarketProductsFilter,
        size: Int,
        cursor: String = "",
        callback: (SdkRequestResult<MarketProductsPage>) -> Unit
    )

    /**
     * Same parameters as the async page call minus the callback, with the same empty-string cursor
     * default.
     */
    fun getMarketProductsPageSync(
        filter: MarketProductsFilter,
        size: Int,
        cursor: String = ""
    ): MarketProductsPage

    fun getPurchasesHistoryAsync(callback: (SdkRequestResult<Array<DonePurchase>>) -> Unit)

    fun getPurchasesHistorySync(): Array<DonePurchase>

    fun getSubscriptionsAsync(
        filter: MarketProductsFilter,
        callback: (SdkRequestResult<Array<MarketSubscription>>) -> Unit
    )

    fun getSubscriptionsSync(filter: MarketProductsFilter): Array<MarketSubscription>

    fun getSubscriptionsPageAsync(
        filter: MarketProductsFilter,
        size: Int,
        cursor: String = "",
        callback: (SdkRequestResult<SubscriptionsPage>) -> Unit
    )

    fun getSubscriptionsPageSync(
        filter: MarketProductsFilter,
        size: Int,
        cursor: String = ""
    ): SubscriptionsPage

    /**
     * Возвращает список подписок, которые оплачены, но еще не были подтверждены
     */
    fun getSubscriptionsToAcknowledgeAsync(callback: (SdkRequestResult<Array<SubscriptionToAcknowledge>>) -> Unit)

    /**
     * Возвращает список подписок, которые оплачены, но еще не были подтверждены
     */
    fun getSubscriptionsToAcknowledgeSync(): Array<SubscriptionToAcknowledge>

    /**
     * purchaseUserParams and onError both default to null, so passing only the product is enough
     * to start the flow.
     */
    fun startBuyingProductActivityForResult(
        product: MarketProduct, purchaseUserParams: PurchaseUserParams? = null, onError: ((Throwable) -> Unit)? = null
    )

    /**
     * Mirrors the product flow for subscriptions, with the same null defaults.
     */
    fun startBuyingSubscriptionActivityForResult(
        subscription: MarketSubscription, purchaseUserParams: PurchaseUserParams? = null,
        onError: ((Throwable) -> Unit)? = null
    )

    fun close()

    /**
     * The returned ListenerDisposer is the handle for removing this listener later.
     */
    fun registerOnCloseListener(listener: () -> Unit): ListenerDisposer

    /**
     * Unlike the other async queries, this one returns a Cancellable for the pending request.
     */
    fun getUserId(callback: (SdkRequestResult<String>) -> Unit): Cancellable

}
