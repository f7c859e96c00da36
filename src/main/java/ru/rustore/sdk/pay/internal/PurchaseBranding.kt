package ru.rustore.sdk.pay.internal

/**
 * Whether the pay screen hides the RuStore branding (white label).
 */
internal data class PurchaseBranding(val isWhiteLabelEnabled: Boolean)
