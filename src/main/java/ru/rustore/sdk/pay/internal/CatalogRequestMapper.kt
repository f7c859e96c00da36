/*
 * Maps a catalog request to a pair of a fixed gateway base URL and the same request object,
 * unchanged.
 */
package ru.rustore.sdk.pay.internal

internal class CatalogRequestMapper(
    private val catalogDependencies: ProductCatalogRequestConfig,
) : (PaymentRequest.CatalogRequest) -> Pair<String, PaymentRequest.CatalogRequest> {

    override fun invoke(request: PaymentRequest.CatalogRequest): Pair<String, PaymentRequest.CatalogRequest> {
        return "https://api.catalog.example/product-catalog-gateway/" to request
    }
}
