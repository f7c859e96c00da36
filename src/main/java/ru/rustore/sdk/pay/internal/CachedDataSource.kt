package ru.rustore.sdk.pay.internal

/**
 * The product purchase being paid and how its payment went on.
 */
internal class CachedDataSource {

    @Volatile
    var productPurchase: ProductPurchase? = null

    @Volatile
    var paymentEvent: PaymentEvents? = null

    /** Caches a newly created purchase, whose payment has not gone on yet. */
    @JvmName("cacheProductPurchase")
    fun setProductPurchase(productPurchase: ProductPurchase) {
        this.productPurchase = productPurchase
        paymentEvent = null
    }
}
