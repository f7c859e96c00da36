package ru.rustore.sdk.pay.internal

/**
 * The mapper LoyaltyFeatureProvider is built with; none of its members is called.
 */
internal class LoyaltyFeatureMapper
