/*
 * Turns a RemoteMarketProductsPage into a MarketProductsPage, keeping only the products the filter
 * allows and mapping each one with SdkApiClientImpl.mapProduct, while both paging cursors pass
 * through unchanged.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.MarketProductsPage
import ru.jalnotro.sdk.model.RemoteMarketProductsPage

private class MarketProductsPageMapper(
    val filter: MarketProductsFilter,
    val impl: SdkApiClientImpl
): (RemoteMarketProductsPage) -> MarketProductsPage {
    override fun invoke(remotePage: RemoteMarketProductsPage): MarketProductsPage {
        // A null results list stays null instead of becoming empty.
        return MarketProductsPage(
            results = remotePage.results
                ?.filter {
                    // An empty productIds turns filtering off; for example, ids [a, b] against
                    // results with ids a and c keep only a.
                    if (filter.productIds.isNotEmpty()) {
                        filter.productIds.contains(it.id)
                    } else {
                        true
                    }
                }
                ?.map {
                    impl.mapProduct(it)
                },
            prevCursor = remotePage.prevCursor,
            nextCursor = remotePage.nextCursor
        )
    }
}
