/*
 * Serves products by id from an in-memory map and fetches them from the network on a cache miss. A
 * fetch posts GetProductTask to the default worker handler and suspends until the task resumes the
 * continuation with the response. Every fetched product is then stored by its id, and the
 * requested id is read back from the map.
 */
package com.renrinex.android.asdk.core.utils

import android.app.Application
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.entity.GetProductReq
import com.renrinex.android.asdk.core.net.entity.GetProductRsp
import com.renrinex.android.asdk.core.net.entity.Product
import com.renrinex.android.asdk.core.net.service.GetProductTask
import com.renrinex.android.asdk.core.thread.ThreadHandlers
import kotlinx.coroutines.suspendCancellableCoroutine

class ProductHolder {

    private val logger = LoggerFactory.getLogger("ProductionHolderLog")
    // product id -> Product
    private val productMap = LinkedHashMap<String, Product>()
    /**
     * Refers to the same map as productMap, so entries added by cacheProducts show up here.
     */
    internal val productCache = productMap

    /**
     * The timeout is only passed along inside the request. Returns null if the response does not
     * contain the requested id.
     */
    suspend fun getProduct(productId: String, timeout: Long) : Product? {
        productCache[productId]?.let {
            logger.info("get product: $productId by cache, show select dialog.")
            return it
        }
        val application: Application = ASDKManager.app
        val getProductReq = GetProductReq(listOf(productId), timeout)
        // Fetch on the worker thread and resume once the task delivers the response.
        val getProductResp = suspendCancellableCoroutine<GetProductRsp> { continuation ->
            ThreadHandlers.getDefaultHandler()!!.post(GetProductTask(getProductReq, application, continuation))
        }
        // A response with no product map is treated as an empty list, so nothing gets cached.
        val products = getProductResp.products?.values?.toList() ?: emptyList()
        logger.info("get product: $productId by fetch, result: ${products.map { it.id }}")
        cacheProducts(products)
        return productCache[productId]
    }

    fun cacheProducts(productions: List<Product>) {
        productions.forEachIndexed { index, product ->
            logger.debug("add: $index, ${product.id}")
            // A product whose id is already present replaces the earlier entry.
            productMap[product.id] = product
        }
    }
}
