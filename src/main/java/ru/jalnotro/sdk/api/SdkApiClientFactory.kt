/*
 * Creates an SdkApiClient wired to the given payment-events listener and subscriptions-loaded
 * listener.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.payment.PaymentEventsListener

internal interface SdkApiClientFactory {
    fun create(
        paymentEventsListener: PaymentEventsListener,
        subscriptionsLoadedListener: SubscriptionsLoadedListener
    ): SdkApiClient
}
