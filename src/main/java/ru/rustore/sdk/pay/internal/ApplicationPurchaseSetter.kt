package ru.rustore.sdk.pay.internal

internal class ApplicationPurchaseSetter(
    private val repository: PurchaseRepository
) : (ApplicationPurchase) -> Unit {

    /**
     * Overwrites any application purchase stored earlier with this one.
     */
    override fun invoke(applicationPurchase: ApplicationPurchase) {
        repository.applicationPurchaseStorage.applicationPurchase = applicationPurchase
    }
}
