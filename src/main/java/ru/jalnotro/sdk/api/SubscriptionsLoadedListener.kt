/*
 * Receives the loaded market subscriptions as one array in a single call.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.model.MarketSubscription

internal interface SubscriptionsLoadedListener {
    fun onSubscriptionsLoaded(subscriptions: Array<MarketSubscription>)
}
