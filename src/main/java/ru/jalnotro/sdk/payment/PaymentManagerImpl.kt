/*
 * Queues purchase requests, turns each one into an order keyed by a fresh UUID, checks that a user
 * is selected, then opens the payment screen and later routes the outcome back to the caller's
 * listener. startPayment adds to the products queue and launches a coroutine on
 * Dispatchers.Default that drains it. registerOrder stores the item's guid and price in
 * sessionStorage and the listener in sessions under the order id. Results come back through
 * onPaymentResult, onPaymentFail or onShowPaymentActivityFail, and each removes the listener from
 * sessions before calling it. processPurchase maps a result code to logs, analytics and a success
 * or error callback.
 */
package ru.jalnotro.sdk.payment

import android.content.Context
import android.content.Intent
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.jalnotro.pay.ipc.entity.PayResult
import ru.jalnotro.pay.ipc.entity.SdkOrder
import ru.jalnotro.sdk.analytics.AnalyticsManager
import ru.jalnotro.sdk.analytics.PaymentCancel
import ru.jalnotro.sdk.analytics.PaymentError
import ru.jalnotro.sdk.analytics.PaymentSuccess
import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.exception.AuthorizationNotReceivedException
import ru.jalnotro.sdk.exception.MtsPayException
import ru.jalnotro.sdk.exception.PurchaseNotExecutedException
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.MarketItem
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.PaymentStatusType
import ru.jalnotro.sdk.model.PurchaseUserParams
import ru.jalnotro.sdk.model.SavedSession
import ru.jalnotro.sdk.presentation.ErrorDialogActivity
import ru.jalnotro.sdk.presentation.PayActivity
import ru.jalnotro.sdk.presentation.entity.NoAppInstalledDialogType
import ru.jalnotro.sdk.presentation.permission.PermissionDialogActivity
import ru.jalnotro.sdk.storage.SessionStorage
import ru.jalnotro.sdk.utlis.putOrder

internal class PaymentManagerImpl(
    private val applicationContext: Context,
    private val logsManager: LogsManager,
    private val sessionStorage: SessionStorage,
    private val analyticsManager: AnalyticsManager,
    private val isDebug: Boolean,
    private val applicationId: String,
    private val authorizationManager: AuthorizationManager
) : PaymentManager {

    private val coroutineScope = CoroutineScope(Dispatchers.Default + Job())

    /**
     * Holds pending requests in FIFO order; it is a concurrent queue because startPayment can add
     * while a coroutine polls.
     */
    private val products = ConcurrentLinkedQueue<ProductItem>()
    /**
     * Maps order id to the caller's listener; whichever path removes an entry first is the one
     * that reports to it.
     */
    private val sessions = ConcurrentHashMap<String, PaymentEventsListener>()

    private fun checkLogin(order: SdkOrder) {
        // With a selected user the payment screen opens; otherwise the listener is removed and
        // gets AuthorizationNotReceivedException, while the sessionStorage entry stays.
        authorizationManager.getSelectedUserFromMarket(true) { user ->
            if (user != null) {
                startPaymentActivity(order)
            } else {
                val listener = sessions.remove(order.sdkOrderId)
                listener?.onNewPurchaseResult(
                    NewPurchaseResult.Error(AuthorizationNotReceivedException())
                )
            }
        }
    }

    private fun launchNotInstallJalnoTroError() {
        // Passing a null order means only queued requests are failed; no entry in sessions is
        // touched.
        notifyError(null, RuntimeException("JalnoTro not installed"))
        applicationContext.startActivity(
            ErrorDialogActivity.getIntent(
                applicationContext,
                NoAppInstalledDialogType()
            )
        )
    }

    /**
     * Обработка ошибки для всех продуктов в очереди и для сессии заказа
     */
    private fun notifyError(item: SdkOrder?, throwable: Throwable) {
        // Drains the whole queue, so every request still waiting gets this error and is dropped,
        // not only the one that failed.
        var product = products.poll()
        while (product != null) {
            product.paymentListener.onNewPurchaseResult(
                NewPurchaseResult.Error(throwable)
            )
            product = products.poll()
        }

        // A listener is removed and notified only when an order is given.
        val listener = item?.sdkOrderId?.let {
            sessions.remove(it)
        }
        listener?.onNewPurchaseResult(
            NewPurchaseResult.Error(throwable)
        )
    }

    private fun notifyNewPurchaseErrorListeners(
        paymentEventsListener: PaymentEventsListener?,
        error: Throwable
    ) {
        paymentEventsListener?.onNewPurchaseResult(
            NewPurchaseResult.Error(error)
        )
    }

    private fun processProducts() {
        // Every startPayment call launches another coroutine; several may poll the same queue, but
        // poll hands each item to only one of them.
        coroutineScope.launch {
            var item = products.poll()
            while (item != null) {
                try {
                    // Validation runs before registerOrder, so a rejected item leaves nothing in
                    // sessions or sessionStorage.
                    validatePurchaseUserParams(item.purchaseUserParams)

                    val order = registerOrder(
                        item = item.marketItem,
                        purchaseUserParams = item.purchaseUserParams,
                        listener = item.paymentListener
                    )
                    checkLogin(order)
                } catch (throwable: Throwable) {
                    item.paymentListener.onNewPurchaseResult(
                        NewPurchaseResult.Error(throwable)
                    )
                }

                item = products.poll()
            }
        }
    }

    private fun processPurchase(result: PayResult, paymentEventsListener: PaymentEventsListener?) {
        // Catches failures thrown inside the success coroutine, for example from sessionStorage or
        // the listener, and reports them as an error to the same listener.
        val handler = CoroutineExceptionHandler { _, exception ->
            notifyNewPurchaseErrorListeners(paymentEventsListener, exception)
        }

        // Example: code 1 logs, records PaymentCancel with the order id and gives the listener
        // PurchaseNotExecutedException with CANCELLED.
        when (result.code) {
            0 -> {
                coroutineScope.launch(handler) {
                    val session = sessionStorage.getSession(result.sdkOrderId)
                    val sessionId = result.sessionId

                    // Analytics is recorded only when both a non-blank sessionId and a stored
                    // session exist; onPaymentSucceeded is called in all three branches.
                    if (sessionId.isNullOrBlank()) {
                        logsManager.w("Successful payment without sessionId. PaymentId: ${result.paymentId}")
                    } else {
                        if (session == null) {
                            logsManager.w("Successful payment, but session not found for $sessionId: ${result.paymentId}")
                        } else {
                            analyticsManager.record(
                                PaymentSuccess(
                                    sessionId,
                                    session.productGuid,
                                    session.price.toFloat()
                                )
                            )
                        }
                    }
                    paymentEventsListener?.onPaymentSucceeded()
                }
            }
            1 -> {
                logsManager.d("Payment canceled")

                analyticsManager.record(PaymentCancel(result.sdkOrderId))

                notifyNewPurchaseErrorListeners(
                    paymentEventsListener,
                    PurchaseNotExecutedException(
                        "Purchase was cancelled",
                        PaymentStatusType.CANCELLED,
                    )
                )
            }
            2 -> {
                logsManager.e("Start payment error")
                analyticsManager.record(
                    PaymentError(
                        "Payment start error",
                        result.sdkOrderId
                    )
                )
                notifyNewPurchaseErrorListeners(
                    paymentEventsListener,
                    MtsPayException("Start payment error")
                )
            }
            3 -> {
                logsManager.e("Error while purchase")
                analyticsManager.record(
                    PaymentError(
                        "Error while purchase",
                        "0"
                    )
                )
                notifyNewPurchaseErrorListeners(
                    paymentEventsListener,
                    MtsPayException("Error while purchase")
                )
            }
            4 -> {
                // The permission dialog is started, yet the purchase is still reported as
                // cancelled to the listener.
                applicationContext.startActivity(PermissionDialogActivity.getIntent(applicationContext))
                logsManager.d("Permission dialog launch")
                notifyNewPurchaseErrorListeners(
                    paymentEventsListener,
                    PurchaseNotExecutedException(
                        "Purchase activity wasn't shown",
                        PaymentStatusType.CANCELLED,
                    )
                )
            }
            else -> {
                // Any other code, such as 7, ends as UnknownError without an analytics record.
                logsManager.d("Payment unknown status")
                notifyNewPurchaseErrorListeners(
                    paymentEventsListener,
                    UnknownError("Purchase failed")
                )
            }
        }
    }

    private fun registerOrder(
        item: MarketItem,
        purchaseUserParams: PurchaseUserParams?,
        listener: PaymentEventsListener
    ): SdkOrder {
        // The same UUID keys sessionStorage and sessions and becomes sdkOrderId, so a PayResult
        // carrying that id finds both.
        val orderId = UUID.randomUUID().toString()
        // The saved guid and exact cost later feed PaymentSuccess, where the cost is turned into a
        // Float.
        sessionStorage.addSession(orderId, SavedSession(item.guid, item.cost.valueExact))
        sessions[orderId] = listener

        val order = SdkOrder(
            applicationId,
            orderId,
            item.guid,
            item.productType,
            80001,
            purchaseUserParams?.obfuscatedAccountId,
            purchaseUserParams?.obfuscatedProfileId
        )
        return order
    }

    private fun startPaymentActivity(order: SdkOrder) {
        val intent = Intent(
            applicationContext,
            PayActivity::class.java
        )
        // Checks that PayActivity resolves through this app's package manager; a null result leads
        // to the error dialog path instead.
        val isMicro = intent.resolveActivityInfo(applicationContext.packageManager, 0)

        if (isMicro != null) {
            try {
                val intentActivity = Intent(
                    applicationContext,
                    PayActivity::class.java
                )
                intentActivity.putOrder(order)
                // Needed because the activity is started from the application context rather than
                // from an Activity.
                intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                applicationContext.startActivity(intentActivity)
            } catch (e: Throwable) {
                logsManager.e("Failed to start payment activity: $e")

                // Removing here keeps a later result for this order from reaching the listener a
                // second time.
                sessions.remove(order.sdkOrderId)?.onNewPurchaseResult(
                    NewPurchaseResult.Error(e)
                )
            }
        } else {
            // Shows a dialog and fails every request still waiting in the queue.
            launchNotInstallJalnoTroError()
        }
    }

    // Длина данных может варьироваться от 1 до 64 байт (или символов) включительно.
    private fun validatePurchaseUserParams(purchaseUserParams: PurchaseUserParams?) {
        // No params means nothing to check.
        purchaseUserParams ?: return

        // Length counts UTF-16 characters, not bytes; a 65-character id throws, which
        // processProducts catches and reports, while null or empty ids pass.
        if (!purchaseUserParams.obfuscatedAccountId.isNullOrEmpty() &&
            purchaseUserParams.obfuscatedAccountId.length > 64) {
            throw IllegalArgumentException("Obfuscated account id length is greater than 64")
        }

        if (!purchaseUserParams.obfuscatedProfileId.isNullOrEmpty() &&
            purchaseUserParams.obfuscatedProfileId.length > 64) {
            throw IllegalArgumentException("Obfuscated profile id length is greater than 64")
        }
    }

    override fun isDebugPayment(): Boolean {
        return isDebug
    }

    override fun onPaymentFail(item: SdkOrder?, t: Throwable) {
        notifyError(item, t)
    }

    override fun onPaymentResult(result: PayResult) {
        // Removing first means a repeated result for the same order gets a null listener, so only
        // logging and analytics happen.
        val listener = sessions.remove(result.sdkOrderId)
        processPurchase(result, listener)
    }

    override fun onShowPaymentActivityFail(item: SdkOrder, t: Throwable) {
        // Same claim-by-removal as the other result paths, so the listener is called at most once
        // here.
        val listener = sessions.remove(item.sdkOrderId)

        listener?.onNewPurchaseResult(
            NewPurchaseResult.Error(t)
        )
    }

    override fun startPayment(
        item: MarketItem,
        purchaseUserParams: PurchaseUserParams?,
        paymentEventsListener: PaymentEventsListener
    ) {
        // offer on this unbounded queue always succeeds, so the request is always processed by the
        // coroutine launched next.
        products.offer(
            ProductItem(
                marketItem = item,
                purchaseUserParams = purchaseUserParams,
                paymentListener = paymentEventsListener
            )
        )
        processProducts()
    }

    /**
     * Carries one pending request from startPayment until processProducts polls it.
     */
    private data class ProductItem(
        val marketItem: MarketItem,
        val purchaseUserParams: PurchaseUserParams?,
        val paymentListener: PaymentEventsListener
    )
}
