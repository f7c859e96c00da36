/*
 * Bundles a nullable console application id, a request factory and the catalog gateway host
 * provider.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.ConsoleApplicationId

internal class ProductCatalogRequestConfig(
    val consoleApplicationId: ConsoleApplicationId?,
    val requestFactory: RequestFactory2,
    val productCatalogGatewayHostProvider: ProductCatalogGatewayHostProvider,
)
