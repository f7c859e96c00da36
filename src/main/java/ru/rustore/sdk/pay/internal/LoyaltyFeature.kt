package ru.rustore.sdk.pay.internal

/**
 * Whether the session's config turns the loyalty feature on.
 */
internal data class LoyaltyFeature(val enabled: Boolean)
