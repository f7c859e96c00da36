/*
 * Sends a purchase request on the IO dispatcher, decodes and maps the response, saves its branding
 * and caches the mapped purchase, converting failures through the error mapper. The repository
 * shares cachedDataSource with its callers, so execute and other readers work on the purchase that
 * the last successful call stored.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.doOnSuccess
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.mapError
import ru.rustore.sdk.reactive.single.subscribeOn

internal class PurchaseRepository(
    private val networkDataSource: HttpClientDeserializerPair,
    val cachedDataSource: CachedDataSource,
    private val purchaseBrandingDataSource: PurchaseBrandingDataSource,
    private val productPurchaseMapper: ProductPurchaseMapper,
    private val productPurchaseErrorMapper: ProductPurchaseErrorMapper,
) {
    fun purchase(
        params: ProductPurchaseParams,
        purchaseType: PurchaseConstants.PurchaseType,
        enableLogging: Boolean,
    ): Single<ProductPurchase> =
        with(networkDataSource) {
            // The steps run in order only on success: branding is saved before
            // productPurchaseMapper runs and the cache is written after it, so if that mapping
            // throws, the branding is already set but the cached purchase is not replaced.
            Single.from(
                DefaultPurchaseRequest(
                    httpClient = httpClient,
                    productPurchaseParams = params,
                    purchaseType = purchaseType,
                    enableLogging = enableLogging,
                )
            )
                .subscribeOn(Dispatchers.io)
                .flatMap(
                    DefaultProductPurchaseDtoMapper(httpClient.jsonSerializer)
                )
                .map(
                    DefaultPurchaseResultMapper(
                        networkDataSource,
                    )
                )
                .doOnSuccess { dto ->
                    purchaseBrandingDataSource.setPurchaseBranding(PurchaseBranding(dto.branding.value))
                }
                .map { dto -> productPurchaseMapper.map(dto) }
                .doOnSuccess { productPurchase ->
                    cachedDataSource.setProductPurchase(productPurchase)
                }
                .mapError { productPurchaseErrorMapper.map(it) }
        }

    /** Records how the payment of the cached purchase went on. */
    fun execute(value: PaymentEvents) {
        // Replaces any earlier event and leaves the cached purchase as it is.
        cachedDataSource.paymentEvent = value
    }
}
