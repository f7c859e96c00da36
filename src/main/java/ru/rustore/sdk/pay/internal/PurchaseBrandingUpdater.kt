/*
 * Copies the branding value from a product purchase DTO into the repository's branding holder,
 * replacing any branding set earlier.
 */
package ru.rustore.sdk.pay.internal

internal class PurchaseBrandingUpdater(private val brandingHost: Repository) : (ProductPurchaseDto) -> Unit {

    override fun invoke(dto: ProductPurchaseDto) {
        val branding = PurchaseBranding(dto.branding.value)
        with(brandingHost.brandingHolder) {
            this.branding = branding
        }
    }
}
