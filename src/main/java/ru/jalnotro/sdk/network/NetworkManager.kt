/*
 * Exposes the billing network API and the analytics network API as read-only properties.
 */
package ru.jalnotro.sdk.network

internal interface NetworkManager {
    val networkBillingApi: NetworkBillingApi
    val analyticsNetworkApi: AnalyticsNetworkApi
}
