/*
 * Function object that stores the given application purchase in the repository's cached data
 * source.
 */
package ru.rustore.sdk.pay.internal

internal class ApplicationPurchaseSetter(
    private val repository: PurchaseRepository2
) : (ApplicationPurchase) -> Unit {

    override fun invoke(applicationPurchase: ApplicationPurchase) {
        repository.cachedDataSource.applicationPurchase = applicationPurchase
    }
}
