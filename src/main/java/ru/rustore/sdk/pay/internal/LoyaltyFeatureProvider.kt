/*
 * Derives the loyalty feature flag from the config map of the payment session currently held in
 * session storage.
 */
package ru.rustore.sdk.pay.internal

internal class LoyaltyFeatureProvider(
    private val dataSource: SessionDataSource,
    private val mapper: LoyaltyFeatureMapper,
) {

    fun loadLoyaltyFeature(): LoyaltyFeature {
        val dataSource = dataSource
        val config = dataSource.sessionManager.sessionStorage.session.get()
        // Only an authorized session carries a config; anonymous, web or absent sessions fall back
        // to an empty map, so a missing key leaves the flag false.
        val config1 = when (config) {
            is PaymentSession.AuthorizedConfig -> config.config
            is PaymentSession.AnonymousConfig,
            is PaymentSession.WebConfig,
            null,
            -> emptyMap()
        }
        return LoyaltyFeature(
            config1["featureLoyaltyEnabled"]?.toBoolean() ?: false,
        )
    }
}
