/*
 * Keeps the shared SDK services given at construction and combines them with per-call listeners to
 * build a fresh SdkApiClientImpl on each create() call.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.analytics.AnalyticsManager
import ru.jalnotro.sdk.authorization.UserIdProvider
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.network.NetworkManager
import ru.jalnotro.sdk.payment.PaymentEventsListener
import ru.jalnotro.sdk.payment.PaymentManager

internal class SdkApiClientFactoryImpl(
    private val applicationId: String,
    private val networkManager: NetworkManager,
    private val analyticsManager: AnalyticsManager,
    private val paymentManager: PaymentManager,
    private val logsManager: LogsManager,
    private val userIdProvider: UserIdProvider
) : SdkApiClientFactory {

    override fun create(
        paymentEventsListener: PaymentEventsListener,
        subscriptionsLoadedListener: SubscriptionsLoadedListener
    ): SdkApiClient {
        // Each client gets its own listeners but shares the payment, analytics and logs managers
        // and user id provider with every other client from this factory.
        return SdkApiClientImpl(
            applicationId,
            networkManager.networkBillingApi,
            analyticsManager,
            logsManager,
            paymentManager,
            paymentEventsListener,
            userIdProvider,
            subscriptionsLoadedListener
        )
    }

}
