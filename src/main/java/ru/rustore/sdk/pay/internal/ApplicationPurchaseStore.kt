package ru.rustore.sdk.pay.internal

/**
 * The application purchase being paid.
 */
internal class ApplicationPurchaseStore {
    @Volatile
    var applicationPurchase: ApplicationPurchase? = null
}
