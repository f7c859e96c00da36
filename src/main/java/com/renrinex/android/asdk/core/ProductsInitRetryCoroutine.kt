/*
 * Loads products, first retrying initialization when it has not succeeded. If init failed, the
 * call hands a result callback to initDetectedResult and returns at once. The outcome reaches the
 * listener later, from that callback.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.ASDKManager.getProductsAfterInitSuccess
import com.renrinex.android.asdk.core.ASDKManager.initContextSucceed
import com.renrinex.android.asdk.core.ASDKManager.initDetectedResult
import com.renrinex.android.asdk.core.ASDKManager.lastInitError
import com.renrinex.android.asdk.core.ASDKManager.logger
import com.renrinex.android.asdk.core.net.entity.Product
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun ProductsInitRetryCoroutine(products: List<String>, listener: ValueGetListener<List<Product>>) {
    if (!initContextSucceed) {
        logger.info("getProducts init error: ${lastInitError?.message}, need retry init.")
        // Retry the initialization and only load the products if it succeeds.
        initDetectedResult {
            logger.info("getProducts init retry result: $it")
            if (it) {
                // The retry path goes back through getProducts on IO instead of calling
                // getProductsAfterInitSuccess. The new scope is not tied to the caller's
                // coroutine, so cancelling the caller does not stop it.
                CoroutineScope(Dispatchers.IO).launch {
                    getProducts(products, listener)
                }
            } else {
                // A failed retry is delivered on the main thread through
                // NotInitializedFailureTask.
                CoroutineScope(Dispatchers.Main).launch {
                    NotInitializedFailureTask(listener)(this)
                }
            }
        }

        return
    }
    getProductsAfterInitSuccess(products, listener)
}
