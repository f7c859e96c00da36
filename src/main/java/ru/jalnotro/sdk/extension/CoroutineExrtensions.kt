/*
 * Suspending wrappers over SdkApiClient's blocking Sync methods. Each one switches to
 * Dispatchers.IO with withContext, runs the matching call there and returns its result unchanged.
 * Callers on the main thread can await these requests without blocking it. The paged variants
 * forward size and cursor along with the filter.
 */
package ru.jalnotro.sdk.extension

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.jalnotro.sdk.api.SdkApiClient
import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.MarketProductsPage
import ru.jalnotro.sdk.model.MarketSubscription
import ru.jalnotro.sdk.model.SubscriptionsPage
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.DonePurchase
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge

/**
 * The caller suspends until the IO work finishes, and an exception thrown by the Sync call
 * propagates out of withContext.
 */
suspend fun SdkApiClient.getActivePurchases(): Array<ActivePurchase>? =
    withContext(Dispatchers.IO) { getActivePurchasesSync() }

/**
 * Unlike the other wrappers, this one declares a non-null array.
 */
suspend fun SdkApiClient.getMarketProducts(filter: MarketProductsFilter): Array<MarketProduct> =
    withContext(Dispatchers.IO) { getMarketProductsSync(filter) }

/**
 * If cursor is omitted, an empty string is forwarded as is.
 */
suspend fun SdkApiClient.getMarketProductsPage(filter: MarketProductsFilter, size: Int, cursor: String = ""): MarketProductsPage? =
    withContext(Dispatchers.IO) { getMarketProductsPageSync(filter, size, cursor) }

suspend fun SdkApiClient.getPurchasesHistory(): Array<DonePurchase>? =
    withContext(Dispatchers.IO) { getPurchasesHistorySync() }

suspend fun SdkApiClient.getSubscriptions(filter: MarketProductsFilter): Array<MarketSubscription>? =
    withContext(Dispatchers.IO) { getSubscriptionsSync(filter) }

suspend fun SdkApiClient.getSubscriptionsPage(filter: MarketProductsFilter, size: Int, cursor: String = ""): SubscriptionsPage? =
    withContext(Dispatchers.IO) { getSubscriptionsPageSync(filter, size, cursor) }

suspend fun SdkApiClient.getSubscriptionsToAcknowledge(): Array<SubscriptionToAcknowledge>? =
    withContext(Dispatchers.IO) { getSubscriptionsToAcknowledgeSync() }
