/*
 * Requests a discount for the purchase with the chosen coupons and bonuses, turns the reply into a
 * Discount and stores it in the repository's cache.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.doOnSuccess
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.subscribeOn

internal class PurchaseConfirmAction(
    private val useCase: DiscountSource,
    private val params: DiscountSelectionParams
) : (Unit) -> Single<Discount> {

    override fun invoke(it: Unit): Single<Discount> {
        val repository = useCase.discountRepository
        val remoteDataSource = repository.remoteDataSource
        val api = remoteDataSource.api
        // Request building runs on the io dispatcher, then execution, both mappings and caching
        // follow in that order; an error at any step skips the rest, so nothing is cached.
        return Single.from(
            DiscountRequestBuilder(params.purchaseId, api, params.selectedCoupons, params.bonusesSelectionState)
        )
            .subscribeOn(Dispatchers.io)
            .flatMap(DiscountRequestExecutor(api.client))
            .map(DiscountResponseMapper(remoteDataSource))
            .map(DiscountResultMapper(repository))
            .doOnSuccess(DiscountCacheUpdater(repository))
    }
}
