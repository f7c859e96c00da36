package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Purchase

/**
 * The purchase store, the session's branding and the mapper of a purchase answer to its purchase, as DtoMapperLambda, ProductPurchaseConsumer, PurchaseBrandingUpdater and PurchaseRepositoryHolder3 use them.
 */
internal class Repository(
    val store: CachedDataSource,
    val brandingHolder: SessionManager.BrandingHolder,
) {
    val mapper = Mapper()

    class Mapper {
        fun map(dto: ProductPurchaseDto): Purchase = dto.purchase
    }
}
