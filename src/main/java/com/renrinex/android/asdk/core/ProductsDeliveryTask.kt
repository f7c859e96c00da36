/*
 * Passes a product query to ASDKManager.invokeAfterInitialized. The block it passes builds a
 * ProductsInitRetryCoroutine from the stored product IDs and listener.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.net.entity.Product
import kotlinx.coroutines.CoroutineScope

internal class ProductsDeliveryTask(
    private val products: List<String>,
    private val listener: ValueGetListener<List<Product>>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        ASDKManager.invokeAfterInitialized { ProductsInitRetryCoroutine(products, listener) }
    }

}
