/*
 * Implements the SDK client on top of a Retrofit billing API. Each method builds a call for the
 * configured application id, runs it either through enqueue or synchronously, and maps network
 * models to SDK models. Async methods report through an SdkRequestResult callback, while sync
 * methods throw. Whole-catalog loads page through the sync page methods on a new thread and post
 * the merged list to the main looper. A shared isClosed flag, set by close, makes later requests
 * fail with UsingClosedObjectException, and close also runs the registered close listeners.
 */
package ru.jalnotro.sdk.api

import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.math.BigDecimal
import kotlin.concurrent.thread
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.jalnotro.sdk.analytics.AnalyticsManager
import ru.jalnotro.sdk.analytics.RequestMarketProducts
import ru.jalnotro.sdk.analytics.RequestProductPayment
import ru.jalnotro.sdk.analytics.RequestSubscriptionPayment
import ru.jalnotro.sdk.authorization.UserIdProvider
import ru.jalnotro.sdk.exception.ApiException
import ru.jalnotro.sdk.exception.UsingClosedObjectException
import ru.jalnotro.sdk.extension.toActivePurchase
import ru.jalnotro.sdk.extension.toDonePurchase
import ru.jalnotro.sdk.extension.toOrderInfo
import ru.jalnotro.sdk.extension.toPromotion
import ru.jalnotro.sdk.extension.toPurchaseUserParams
import ru.jalnotro.sdk.extension.toSubscriptionToAcknowledge
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.MarketProductsPage
import ru.jalnotro.sdk.model.MarketSubscription
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.PurchaseUserParams
import ru.jalnotro.sdk.model.RemoteMarketProduct
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.model.SubscriptionsPage
import ru.jalnotro.sdk.model.TrialPeriodInfo
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.DonePurchase
import ru.jalnotro.sdk.model.networkrequest.OrderSubscriptionResponse
import ru.jalnotro.sdk.model.networkrequest.RawSubscription
import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge
import ru.jalnotro.sdk.network.NetworkBillingApi
import ru.jalnotro.sdk.payment.PaymentEventsListener
import ru.jalnotro.sdk.payment.PaymentManager
import ru.jalnotro.sdk.utlis.toCost

/**
 * Every request is scoped to applicationId. The collaborators are fixed at construction, so the
 * only mutable state is the closed flag and the close listener list.
 */
internal class SdkApiClientImpl(
    private val applicationId: String,
    private val networkBillingApi: NetworkBillingApi,
    private val analyticsManager: AnalyticsManager,
    private val logsManager: LogsManager,
    private val paymentManager: PaymentManager,
    private val paymentEventsListener: PaymentEventsListener,
    private val userIdProvider: UserIdProvider,
    private val subscriptionsLoadedListener: SubscriptionsLoadedListener
) : SdkApiClient {

    /**
     * Set only by close and never cleared, so a closed client stays closed. Every request method
     * except getUserId checks it first.
     */
    private var isClosed = false
    /**
     * Default page size for the whole-list loaders, used for the first request and every later
     * page. The explicit page methods use the caller's size instead.
     */
    private val pageSize = 100
    /**
     * Filled by registerOnCloseListener and emptied only by the disposers it returns.
     */
    private val closeListeners = ArrayList<() -> Unit>()

    private fun <T, R> getCallResultAsync(
        call: Call<T>,
        resultMapper: (T) -> R,
        callback: (SdkRequestResult<R>) -> Unit
    ) {
        call.enqueue(
            object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    logsManager.d("Client call error: $t")
                    callback(SdkRequestResult.Error(t))
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    // This branch does not check isSuccessful. A non-2xx Retrofit response has a
                    // null body, so it is also reported here as the same IOException.
                    val body =  response.body()
                    if (body == null) {
                        logsManager.e("Empty body on successful client response")
                        callback(SdkRequestResult.Error(IOException("Empty body on successful response")))
                        return
                    }
                    logsManager.d("Client call result: ${getResultString(body)}")
                    callback(SdkRequestResult.Success(resultMapper(body)))
                }
            }
        )
    }

    /**
     * Overload for calls whose network body is already the result type; it passes an identity
     * mapper.
     */
    private fun <T> getCallResultAsync(
        call: Call<T>,
        callback: (SdkRequestResult<T>) -> Unit
    ) {
        getCallResultAsync(call, { it }, callback)
    }

    /**
     * Does blocking network I/O on the calling thread, so the whole-list loaders run it from a
     * worker thread. A non-2xx response throws ApiException with the error body text, or "Unknown
     * error" when there is none. A 2xx response without a body throws IOException.
     */
    private fun <T> getCallResultSync(call: Call<T>): T {
        val response = call.execute()
        if (!response.isSuccessful) {
            val bodyString = response.errorBody()?.string() ?: "Unknown error"
            logsManager.d("Client call error: $bodyString")
            throw ApiException(bodyString)
        }
        val body = response.body()
        if (body == null) {
            logsManager.e("Empty body on successful client response")
            throw IOException("Empty body on successful response")
        }
        logsManager.d("Client call result: ${getResultString(body)}")
        return body
    }

    /**
     * Arrays only have identity toString, so lists and arrays are joined element by element to
     * make the log readable. For example, an array of two purchases logs as "[a, b]" using each
     * element's toString.
     */
    private fun getResultString(result: Any): String {
        return if (result is List<*>) {
            result.joinToString(prefix = "[", postfix = "]")
        } else if (result is Array<*>) {
            result.joinToString(prefix = "[", postfix = "]")
        } else {
            result.toString()
        }
    }

    /**
     * Async guard. When the client is closed, it sends UsingClosedObjectException to the callback
     * at once, on the caller's thread. It then returns false, so the caller stops before building
     * any request.
     */
    private fun <T> checkNotClosed(callback: (SdkRequestResult<T>) -> Unit): Boolean {
        return if (isClosed) {
            logsManager.w("Client call after it was closed")
            callback(
                SdkRequestResult.Error(UsingClosedObjectException())
            )
            false
        } else {
            true
        }
    }

    /**
     * Sync guard. When closed, it throws UsingClosedObjectException. If onError is given, it
     * passes the error there and returns normally instead, so callers that pass onError must check
     * isClosed again themselves.
     */
    private fun assertIsNotClosed(onError: ((Throwable) -> Unit)? = null) {
        if (isClosed) {
            logsManager.w("Client call after it was closed")
            val error = UsingClosedObjectException()
            if (onError != null) {
                onError(error)
            } else {
                throw error
            }
        }
    }

    /**
     * Provides the Handler that posts worker-thread results back to the main looper. With no main
     * looper, the error goes to the callback and the null return tells the caller to stop.
     */
    private fun <T> getMainHandler(callback: (SdkRequestResult<T>) -> Unit): Handler? {
        val mainLooper = Looper.getMainLooper()
        if (mainLooper == null) {
            callback(SdkRequestResult.Error(NullPointerException("Main Looper is null")))
            return null
        }
        return Handler(mainLooper)
    }

    /**
     * Listeners run over a copy, so a listener that disposes itself can remove from closeListeners
     * without breaking the loop. The list is not cleared, so a second close runs the same
     * listeners again.
     */
    override fun close() {
        logsManager.d("Client closed")
        isClosed = true
        closeListeners.toList().forEach { listener ->
            listener()
        }
    }

    /**
     * The raw body is logged before the mapper runs, so the log shows network models rather than
     * ActivePurchase objects.
     */
    override fun getActivePurchasesAsync(callback: (SdkRequestResult<Array<ActivePurchase>>) -> Unit) {
        if (!checkNotClosed(callback)) {
            return
        }
        getCallResultAsync(
            networkBillingApi.getActivePurchases(applicationId),
            { purchases ->
                purchases.map {
                    it.toActivePurchase()
                }.toTypedArray()
            },
            callback
        )
    }

    override fun getActivePurchasesSync(): Array<ActivePurchase> {
        assertIsNotClosed()
        return getCallResultSync(networkBillingApi.getActivePurchases(applicationId))
            .map {
                it.toActivePurchase()
            }.toTypedArray()
    }

    override fun getMarketProductsAsync(
        filter: MarketProductsFilter,
        callback: (SdkRequestResult<Array<MarketProduct>>) -> Unit
    ) {
        if (!checkNotClosed(callback)) {
            return
        }
        val mainHandler = getMainHandler(callback) ?: return
        // Every page is loaded with the blocking page method on a new thread, and both outcomes
        // are posted to the main looper. If close is called mid-load, the next page's
        // assertIsNotClosed throws, and the callback receives that error.
        thread {
            runCatching {
                getAllMarketProducts(filter)
            }.onSuccess {
                mainHandler.post {
                    callback(SdkRequestResult.Success(it.toTypedArray()))
                }
            }.onFailure {
                mainHandler.post {
                    callback(SdkRequestResult.Error(it))
                }
            }
        }
    }

    override fun getMarketProductsPageAsync(
        filter: MarketProductsFilter,
        size: Int,
        cursor: String,
        callback: (SdkRequestResult<MarketProductsPage>) -> Unit
    ) {
        if (!checkNotClosed(callback)) {
            return
        }
        // Analytics is recorded only for a first-page request, marked by a blank cursor. Walking
        // the whole catalog therefore logs one event, not one per page.
        if (cursor.isBlank()) {
            analyticsManager.record(RequestMarketProducts())
        }
        getCallResultAsync(
            networkBillingApi.getProductsPage(
                applicationId = applicationId,
                size = size,
                cursor = cursor
            ),
            { remotePage ->
                MarketProductsPage(
                    results = remotePage.results?.filter {
                        // Filtering happens here, after the server has paged, so a page can hold
                        // fewer than size items while nextCursor still points on. For example,
                        // size 100 with two product ids gives at most two results per page. An
                        // empty id list keeps everything, and a null results list stays null.
                        filter.productIds.isEmpty() || filter.productIds.contains(it.id)
                    }?.map {
                        mapProduct(it)
                    },
                    prevCursor = remotePage.prevCursor,
                    nextCursor = remotePage.nextCursor
                )
            },
            callback
        )
    }

    /**
     * Builds the page the same way as the async variant, but failures are thrown from
     * getCallResultSync instead of passed to a callback.
     */
    override fun getMarketProductsPageSync(filter: MarketProductsFilter, size: Int, cursor: String): MarketProductsPage {
        assertIsNotClosed()
        if (cursor.isBlank()) {
            analyticsManager.record(RequestMarketProducts())
        }
        val remotePage = getCallResultSync(
            networkBillingApi.getProductsPage(
                applicationId = applicationId,
                size = size,
                cursor = cursor
            )
        )
        return MarketProductsPage(
            results = remotePage.results?.filter {
                filter.productIds.isEmpty() || filter.productIds.contains(it.id)
            }?.map {
                mapProduct(it)
            },
            prevCursor = remotePage.prevCursor,
            nextCursor = remotePage.nextCursor
        )
    }

    /**
     * The flags are fixed here: isPurchaseAvailable is always true and isPersonalized is always false.
     * isActive comes from the remote isActive.
     */
    fun mapProduct(product: RemoteMarketProduct): MarketProduct {
        // Only price is converted through toCost, and promotion is mapped only when present. The
        // other fields are copied as they are.
        return MarketProduct(
            guid = product.guid,
            id = product.id,
            name = product.name,
            description = product.description,
            cost = product.price.toCost(),
            isActive = product.isActive,
            isPurchaseAvailable = true,
            isPersonalized = false,
            promotion = product.promotion?.toPromotion()
        )
    }

    /**
     * Runs the whole paging loop on the calling thread and returns only after the last page.
     */
    override fun getMarketProductsSync(filter: MarketProductsFilter): Array<MarketProduct> {
        assertIsNotClosed()
        return getAllMarketProducts(filter).toTypedArray()
    }

    override fun getPurchasesHistoryAsync(callback: (SdkRequestResult<Array<DonePurchase>>) -> Unit) {
        if (!checkNotClosed(callback)) {
            return
        }
        getCallResultAsync(
            networkBillingApi.getPurchasesHistory(applicationId),
            { purchases ->
                purchases.map {
                    it.toDonePurchase()
                }.toTypedArray()
            },
            callback
        )
    }

    override fun getPurchasesHistorySync(): Array<DonePurchase> {
        assertIsNotClosed()
        return getCallResultSync(networkBillingApi.getPurchasesHistory(applicationId))
            .map {
                it.toDonePurchase()
            }.toTypedArray()
    }

    override fun getSubscriptionsAsync(
        filter: MarketProductsFilter,
        callback: (SdkRequestResult<Array<MarketSubscription>>) -> Unit
    ) {
        if (!checkNotClosed(callback)) {
            return
        }
        val mainHandler = getMainHandler(callback) ?: return
        // Same worker-thread pattern as getMarketProductsAsync, but each page costs two blocking
        // requests. subscriptionsLoadedListener is called on this worker thread, once per page.
        thread {
            runCatching {
                getAllSubscriptions(filter)
            }.onSuccess {
                mainHandler.post {
                    callback(SdkRequestResult.Success(it.toTypedArray()))
                }
            }.onFailure {
                mainHandler.post {
                    callback(SdkRequestResult.Error(it))
                }
            }
        }
    }

    override fun getSubscriptionsPageAsync(
        filter: MarketProductsFilter,
        size: Int,
        cursor: String,
        callback: (SdkRequestResult<SubscriptionsPage>) -> Unit
    ) {
        if (!checkNotClosed(callback)) {
            return
        }
        if (cursor.isBlank()) {
            // Subscriptions reuse the RequestMarketProducts analytics event, again only for the
            // first page.
            analyticsManager.record(RequestMarketProducts())
        }
        // The page request starts only after the active-subscriptions call finishes, whatever its
        // outcome, so the two requests run one after the other.
        getCallResultAsync(networkBillingApi.getActiveUserSubscriptions(applicationId)) { activeHistory ->
            val pageResponse = networkBillingApi.getSubscriptionsPage(applicationId, size, cursor)
            getCallResultAsync(pageResponse) { pageResult ->
                // Combines the user's active subscriptions with the loaded page
                if (activeHistory is SdkRequestResult.Error) {
                    // An active-subscriptions failure takes priority over a page failure. When
                    // both fail, only the first error is reported.
                    callback(SdkRequestResult.Error(activeHistory.error))
                } else if (pageResult is SdkRequestResult.Error) {
                    callback(SdkRequestResult.Error(pageResult.error))
                } else if (activeHistory is SdkRequestResult.Success && pageResult is SdkRequestResult.Success) {
                    // Null page results become an empty array, so a successful page always carries
                    // a non-null list.
                    val remotePage = pageResult.value
                    callback(
                        SdkRequestResult.Success(
                            SubscriptionsPage(
                                results = getActualSubscriptions(
                                    filter = filter,
                                    rawSubscriptions = remotePage.results?.toTypedArray() ?: emptyArray(),
                                    orderSubscriptionResponses = activeHistory.value
                                ).toList(),
                                prevCursor = remotePage.prevCursor,
                                nextCursor = remotePage.nextCursor
                            )
                        )
                    )
                }
            }
        }
    }

    override fun getSubscriptionsPageSync(filter: MarketProductsFilter, size: Int, cursor: String): SubscriptionsPage {
        assertIsNotClosed()
        if (cursor.isBlank()) {
            analyticsManager.record(RequestMarketProducts())
        }
        // The page is fetched before the active subscriptions, the reverse of the async order.
        // Either failure throws, and nothing is merged.
        val remotePage = getCallResultSync(networkBillingApi.getSubscriptionsPage(applicationId, size, cursor))
        val activeHistory = getCallResultSync(networkBillingApi.getActiveUserSubscriptions(applicationId))
        return SubscriptionsPage(
            results = getActualSubscriptions(
                filter = filter,
                rawSubscriptions = remotePage.results?.toTypedArray() ?: emptyArray(),
                orderSubscriptionResponses = activeHistory
            ).toList(),
            prevCursor = remotePage.prevCursor,
            nextCursor = remotePage.nextCursor
        )
    }

    /**
     * Joins catalog entries with the user's active orders by guid. When several orders share a
     * guid, find takes the first one. With no match, a subscription gets DEFAULT status and null
     * activeUntil, order info and user params.
     */
    internal fun getActualSubscriptions(
        filter: MarketProductsFilter,
        rawSubscriptions: Array<RawSubscription>,
        orderSubscriptionResponses: Array<OrderSubscriptionResponse>
    ): Array<MarketSubscription> {
        val subscriptions = rawSubscriptions
            .filter {
                filter.productIds.isEmpty() || filter.productIds.contains(it.id)
            }.map { subscription ->
                val activeHistory = orderSubscriptionResponses.find {
                    it.subscription.guid == subscription.guid
                }
                // A trial exists only when trialPeriodDays is set, and its cost falls back to zero
                // when trialPeriodPrice is null. For example, 7 trial days with no price gives
                // days 7 and a zero cost.
                MarketSubscription(
                    id = subscription.id,
                    guid = subscription.guid,
                    name = subscription.name,
                    cost = subscription.price.toCost(),
                    status = activeHistory?.status ?: SubscriptionStatus.DEFAULT,
                    activeUntil = activeHistory?.nextPaymentDate,
                    isAvailable = subscription.isAvailable,
                    promotion = subscription.promotion?.toPromotion(),
                    trialPeriodInfo = subscription.trialPeriodDays?.let { trialPeriodDays ->
                        TrialPeriodInfo(
                            days = trialPeriodDays.toInt(),
                            cost = (subscription.trialPeriodPrice ?: BigDecimal.ZERO).toCost()
                        )
                    },
                    comment = subscription.comment,
                    advantages = subscription.advantages,
                    orderInfo = activeHistory?.order?.toOrderInfo(),
                    purchaseUserParams = activeHistory?.purchaseUserParams?.toPurchaseUserParams()
                )
            }.toTypedArray()
        // The listener receives each page's result, not the whole catalog. Loading three pages
        // through getAllSubscriptions calls it three times, each time with that page's items.
        subscriptionsLoadedListener.onSubscriptionsLoaded(
            subscriptions
        )
        return subscriptions
    }

    override fun getSubscriptionsSync(filter: MarketProductsFilter): Array<MarketSubscription> {
        // Each page costs two requests, so 250 subscriptions at 100 per page take three pages and
        // six requests.
        assertIsNotClosed()
        return getAllSubscriptions(filter).toTypedArray()
    }

    override fun getSubscriptionsToAcknowledgeAsync(callback: (SdkRequestResult<Array<SubscriptionToAcknowledge>>) -> Unit) {
        if (!checkNotClosed(callback)) {
            return
        }
        getCallResultAsync(
            networkBillingApi.getSubscriptionsToAcknowledge(applicationId),
            { subscriptions ->
                subscriptions.map { subscription ->
                    subscription.toSubscriptionToAcknowledge()
                }.toTypedArray()
            },
            callback
        )
    }

    override fun getSubscriptionsToAcknowledgeSync(): Array<SubscriptionToAcknowledge> {
        assertIsNotClosed()
        return getCallResultSync(networkBillingApi.getSubscriptionsToAcknowledge(applicationId))
            .map { subscription->
                subscription.toSubscriptionToAcknowledge()
            }.toTypedArray()
    }

    override fun getUserId(callback: (SdkRequestResult<String>) -> Unit): Cancellable {
        // Delegates without any closed check, so it keeps working after close.
        return userIdProvider.getUserId(callback)
    }

    override fun registerOnCloseListener(listener: () -> Unit): ListenerDisposer {
        // The same lambda can be added twice. Each disposer call removes one occurrence.
        closeListeners.add(listener)
        return FunctionListenerDisposer {
            closeListeners.remove(listener)
        }
    }

    override fun startBuyingProductActivityForResult(
        product: MarketProduct,
        purchaseUserParams: PurchaseUserParams?,
        onError: ((Throwable) -> Unit)?
    ) {
        // With onError given, the guard reports the error but does not throw, so the next line is
        // what stops the payment.
        assertIsNotClosed(onError)
        if (isClosed) return
        // The analytics event is recorded before the payment manager starts the flow.
        analyticsManager.record(RequestProductPayment(product))
        paymentManager.startPayment(
            product,
            purchaseUserParams,
            getPaymentEventsListener(onError)
        )
    }

    override fun startBuyingSubscriptionActivityForResult(
        subscription: MarketSubscription,
        purchaseUserParams: PurchaseUserParams?,
        onError: ((Throwable) -> Unit)?
    ) {
        // Same guard pattern as the product purchase: onError receives the closed error, and the
        // isClosed check returns early.
        assertIsNotClosed(onError)
        if (isClosed) return
        analyticsManager.record(RequestSubscriptionPayment(subscription))
        paymentManager.startPayment(
            subscription,
            purchaseUserParams,
            getPaymentEventsListener(onError)
        )
    }

    /**
     * Wraps the shared listener for a single payment. Every event goes to the shared listener
     * first, and an Error result also goes to this payment's onError when one was given. Success
     * events reach only the shared listener.
     */
    private fun getPaymentEventsListener(onError: ((Throwable) -> Unit)?): PaymentEventsListener {
        return object : PaymentEventsListener {
            override fun onNewPurchaseResult(purchase: NewPurchaseResult) {
                paymentEventsListener.onNewPurchaseResult(purchase)
                if (onError != null && purchase is NewPurchaseResult.Error) {
                    onError(purchase.throwable)
                }
            }

            override fun onPaymentSucceeded() {
                paymentEventsListener.onPaymentSucceeded()
            }
        }
    }

    /**
     * Paging stops at the first page that has no next
     * cursor. For example, 250 products at 100 per page take three requests, giving 100 + 100 +
     * 50. Later pages always use the default size.
     */
    private tailrec fun getAllMarketProducts(
        filter: MarketProductsFilter,
        cursor: String = "",
        size: Int = pageSize
    ): List<MarketProduct> {
        // The blank default cursor makes the first page record the analytics event exactly once
        // per full load.
        val page = getMarketProductsPageSync(filter, size, cursor)
        val products = page.results
        val nextCursor = page.nextCursor
        // Results are concatenated in page order, and a null page contributes nothing.
        return if (nextCursor != null) {
            (products ?: emptyList()) + getAllMarketProducts(filter, nextCursor)
        } else {
            products ?: emptyList()
        }
    }

    private tailrec fun getAllSubscriptions(
        filter: MarketProductsFilter,
        cursor: String = "",
        size: Int = pageSize
    ): List<MarketSubscription> {
        // Each call fetches one page plus the user's active subscriptions, and notifies
        // subscriptionsLoadedListener with that page only.
        val page = getSubscriptionsPageSync(filter, size, cursor)
        val products = page.results
        val nextCursor = page.nextCursor
        // Stops at the first page without a next cursor, concatenating pages in order. Later pages
        // use the default size, as in getAllMarketProducts.
        return if (nextCursor != null) {
            (products ?: emptyList()) + getAllSubscriptions(filter, nextCursor)
        } else {
            products ?: emptyList()
        }
    }

}
