/*
 * Coordinates purchase checks and acknowledgments for the SDK. User changes and successful
 * payments ask the network requests controller to run checkPurchases, which uses an SdkApiClient
 * to fetch active purchases and subscriptions awaiting acknowledgment, tells listeners about those
 * not found in local storage, and then flushes stored acknowledgments. Each acknowledgment is
 * written to the DAO first and deleted only after its billing call returns, so a failed send
 * leaves a row for the next flush. Each subscription load is compared with the previous one to
 * emit status changes. lastClient is shared: getClient closes and replaces it, while
 * checkPurchases reuses it.
 */
package ru.jalnotro.sdk.api

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.exception.AuthorizationNotReceivedException
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.model.MarketProductType
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.MarketSubscription
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.SubscriptionChanges
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge
import ru.jalnotro.sdk.network.NetworkManager
import ru.jalnotro.sdk.payment.PaymentEventsListener
import ru.jalnotro.sdk.storage.AcknowledgedPurchase
import ru.jalnotro.sdk.storage.AcknowledgedPurchaseDao
import ru.jalnotro.sdk.storage.AcknowledgedPurchaseResult

internal class SdkApiClientDispatcherImpl(
    private val applicationId: String,
    private val networkManager: NetworkManager,
    private val authorizationManager: AuthorizationManager,
    internal val acknowledgedPurchaseDao: AcknowledgedPurchaseDao,
    private val logsManager: LogsManager,
    private val loggingCoroutineExceptionHandler: CoroutineExceptionHandler,
    private val clientFactory: SdkApiClientFactory,
    networkRequestsControllerFactory: NetworkRequestsControllerFactory
) : SdkApiClientDispatcher, PaymentEventsListener, SubscriptionsLoadedListener {
    /**
     * Set only by getClient; checkPurchases reads it without replacing it, while requestClient
     * replaces it on each call.
     */
    internal lateinit var lastClient: SdkApiClient
    /**
     * The controller is built around checkPurchases, and this class only asks it to run through
     * forceCall.
     */
    private val networkRequestsController = networkRequestsControllerFactory.get(::checkPurchases)
    /**
     * Held in a field so the same lambda instance is registered; the new user value is ignored
     * because any change simply triggers a purchase check.
     */
    private val userChangeListener: (BazarUser?) -> Unit = {
        networkRequestsController.forceCall()
    }

    /**
     * Null until the first load, so the first load only records a baseline and emits no changes.
     */
    private var lastLoadedSubscriptions: Array<MarketSubscription>? = null

    /**
     * Listeners run in registration order; the disposers remove them by the same lambda instance.
     */
    private val newPurchaseListeners = ArrayList<(NewPurchaseResult) -> Unit>()
    private val subscriptionChangesListeners = ArrayList<(SubscriptionChanges) -> Unit>()

    init {
        authorizationManager.addOnUserChangeListener(userChangeListener)
    }

    internal fun checkPurchases() {
        logsManager.d("Checking purchases")
        @Suppress("DeferredResultUnused")
        GlobalScope.launch(loggingCoroutineExceptionHandler) {
            // The sync client calls and DAO work run on the IO dispatcher; any exception ends this
            // check and goes to the logging handler.
            withContext(Dispatchers.IO) {
                // A client is created, via getClient, only when none exists yet.
                val client = if (::lastClient.isInitialized) lastClient else getClient()
                val activePurchases = client.getActivePurchasesSync()
                val subscriptionsToAcknowledge = client.getSubscriptionsToAcknowledgeSync()
                // Listeners are notified before pending acknowledgments are flushed, so rows still
                // stored count as acknowledged and are not reported again.
                notifyNotAcknowledgedPurchases(activePurchases, subscriptionsToAcknowledge)
                sendAllAcknowledgments()
                client.getSubscriptionsSync(MarketProductsFilter())
            }
        }
    }

    /**
     * Each call closes the previous client, so a client handed to an earlier requestClient
     * callback is closed when a new one is requested.
     */
    internal fun getClient(): SdkApiClient {
        if (::lastClient.isInitialized) {
            lastClient.close()
        }
        lastClient = clientFactory.create(this, this)
        return lastClient
    }

    private fun notifyNewPurchaseListeners(purchase: NewPurchaseResult) {
        // Each listener's exception is caught and logged, so one failing listener does not stop
        // the others.
        newPurchaseListeners.forEach {
            try {
                it(purchase)
            } catch (e: Throwable) {
                logsManager.e("Error during new purchase processing", e)
            }
        }
    }

    internal suspend fun notifyNotAcknowledgedPurchases(
        products: Array<ActivePurchase>,
        subscriptions: Array<SubscriptionToAcknowledge>
    ) {
        // Tokens from both tables are merged into one set. For example, with products a and b,
        // subscription c, and b stored, only a and c are notified. The newer table keys its rows
        // by order id (see acknowledgePurchase), so it is looked up by order ids.
        val tokens = products.map { it.token } + subscriptions.map { it.token }
        val orderIds = products.map { it.order.id } + subscriptions.map { it.order.id }
        val acknowledged =
            (acknowledgedPurchaseDao.findByTokensDeprecated(tokens).map { it.token } +
            acknowledgedPurchaseDao.findByTokens(orderIds).map { it.token }).toSet()

        (products.map { NewPurchaseResult.from(it) } + subscriptions.map { NewPurchaseResult.from(it) })
            .forEach {
                // Rows in the newer table store the order id in their token field, so that id is
                // matched against orderId; deprecated rows match by token.
                if (!acknowledged.contains(it.token) && !acknowledged.contains(it.orderId)) {
                    notifyNewPurchaseListeners(it)
                }
            }
    }

    private fun notifySubscriptionChange(change: SubscriptionChanges) {
        subscriptionChangesListeners.forEach {
            try {
                it(change)
            } catch (e: Throwable) {
                logsManager.e("Error during subscription change processing", e)
            }
        }
    }

    /**
     * Deprecated path keyed only by purchase token; the row is deleted only if the API call
     * completes without throwing.
     */
    private suspend fun sendAcknowledgment(purchaseToken: String) {
        networkManager.networkBillingApi.acknowledgePurchaseDeprecated(
            purchaseToken,
            applicationId
        )
        logsManager.d("Purchase \"$purchaseToken\" acknowledgment sent")
        acknowledgedPurchaseDao.deleteDeprecated(AcknowledgedPurchase(purchaseToken))
    }

    private suspend fun sendAcknowledgment(purchase: AcknowledgedPurchaseResult) {
        // Any type other than SUBSCRIPTION goes to the product endpoint.
        if (purchase.productType == MarketProductType.SUBSCRIPTION) {
            networkManager.networkBillingApi.acknowledgeSubscription(purchase.token, purchase.productId, applicationId)
        } else {
            networkManager.networkBillingApi.acknowledgeProduct(purchase.token, purchase.productId, applicationId)
        }
        logsManager.d("Purchase $purchase acknowledgment sent")
        // The token field here holds the order id set in acknowledgePurchase.
        acknowledgedPurchaseDao.delete(purchase.token)
    }

    internal suspend fun sendAllAcknowledgments() {
        // Send not sent acknowledgments
        acknowledgedPurchaseDao.getAllDeprecated().forEach { sendAcknowledgment(it.token) }
        acknowledgedPurchaseDao.getAll().forEach { sendAcknowledgment(it) }
    }

    override fun acknowledgePurchase(purchaseToken: String) {
        logsManager.d("Token \"$purchaseToken\" acknowledged")
        @Suppress("DeferredResultUnused")
        GlobalScope.launch(loggingCoroutineExceptionHandler) {
            // Stored before sending, so a failed send leaves the row for sendAllAcknowledgments to
            // retry.
            acknowledgedPurchaseDao.insertDeprecated(
                AcknowledgedPurchase(purchaseToken)
            )
            sendAcknowledgment(purchaseToken)
        }
    }

    override fun acknowledgePurchase(purchase: NewPurchaseResult.Success) {
        logsManager.d("Purchase $purchase acknowledged")
        @Suppress("DeferredResultUnused")
        GlobalScope.launch(loggingCoroutineExceptionHandler) {
            // The order id fills the token slot, which notifyNotAcknowledgedPurchases and
            // sendAcknowledgment rely on.
            val ackPurchase = AcknowledgedPurchaseResult(purchase.orderId, purchase.productGuid, purchase.productType, purchase.count)
            acknowledgedPurchaseDao.insert(
                ackPurchase
            )
            sendAcknowledgment(ackPurchase)
        }
    }

    /**
     * Results from the payment flow reach listeners directly, without the stored-acknowledgment
     * filter.
     */
    override fun onNewPurchaseResult(purchase: NewPurchaseResult) {
        notifyNewPurchaseListeners(purchase)
    }

    override fun onPaymentSucceeded() {
        // A completed payment triggers a fresh purchase check.
        networkRequestsController.forceCall()
    }

    override fun onSubscriptionsLoaded(subscriptions: Array<MarketSubscription>) {
        val last = lastLoadedSubscriptions
        if (last != null) {
            // For example, if the previous load had s1 at DEFAULT and the new one has s1 at X plus
            // a new s2 at Y, the changes are (s1, X, DEFAULT) and (s2, Y, DEFAULT); a new id at
            // DEFAULT emits nothing, and ids missing from the new load emit nothing.
            val lastSubscriptionsMap = last.associateBy({ it.id }, { it.status })
            subscriptions.forEach {
                val oldStatus = lastSubscriptionsMap[it.id]
                if (oldStatus == null) {
                    if (it.status != SubscriptionStatus.DEFAULT) {
                        notifySubscriptionChange(
                            SubscriptionChanges(
                                it.id,
                                it.status,
                                SubscriptionStatus.DEFAULT
                            )
                        )
                    }
                } else if (it.status != oldStatus) {
                    notifySubscriptionChange(SubscriptionChanges(it.id, it.status, oldStatus))
                }
            }
        }
        // Replaced on every load, so each comparison is only against the load just before it.
        lastLoadedSubscriptions = subscriptions
    }

    override fun registerNewPurchasesListener(listener: (NewPurchaseResult) -> Unit): ListenerDisposer {
        newPurchaseListeners.add(listener)
        // remove drops one matching entry, so a lambda registered twice needs both disposers.
        return FunctionListenerDisposer { newPurchaseListeners.remove(listener) }
    }

    override fun registerSubscriptionChangeListener(listener: (SubscriptionChanges) -> Unit): ListenerDisposer {
        subscriptionChangesListeners.add(listener)
        return FunctionListenerDisposer { subscriptionChangesListeners.remove(listener) }
    }

    override fun requestClient(callback: SdkApiClientCallback) {
        // Defaults to logging in when no user is selected.
        requestClient(true, callback)
    }

    override fun requestClient(loginIfAbsent: Boolean, callback: SdkApiClientCallback) {
        // With no selected user, the market is asked for one; a null answer reports
        // AuthorizationNotReceivedException instead of a client.
        if (authorizationManager.getSelectedUser() == null) {
            logsManager.d("Request authorization")
            authorizationManager.getSelectedUserFromMarket(loginIfAbsent) {
                if (it == null) {
                    logsManager.d("Empty authorization")
                    callback.error(AuthorizationNotReceivedException())
                } else {
                    logsManager.d("Authorization success")
                    // The client is created only after authorization succeeds, replacing and
                    // closing any earlier client.
                    callback.success(getClient())
                }
            }
        } else {
            logsManager.d("Got active authorization")
            callback.success(getClient())
        }
    }
}
