package ru.rustore.sdk.pay.internal

/**
 * Writes the purchase's branding where the session keeps it.
 */
internal class PurchaseBrandingDataSource(private val brandingHolder: SessionManager.BrandingHolder) {
    fun setPurchaseBranding(branding: PurchaseBranding) {
        brandingHolder.branding = branding
    }
}
