/*
 * Starts a purchase, first retrying initialization when it has not succeeded. If init is done, it
 * goes straight to purchaseProductAfterInitSuccess. Otherwise it returns at once, and the callback
 * given to initDetectedResult later either runs PurchaseProductTask on IO or fails the listener on
 * the main thread.
 */
package com.renrinex.android.asdk.core

import android.content.Context
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.core.ASDKManager.initContextSucceed
import com.renrinex.android.asdk.core.ASDKManager.initDetectedResult
import com.renrinex.android.asdk.core.ASDKManager.lastInitError
import com.renrinex.android.asdk.core.ASDKManager.logger
import com.renrinex.android.asdk.core.ASDKManager.purchaseProductAfterInitSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun PurchaseRetryInitCoroutine(listener: PublicPurchaseListener, productId: String, payType: String,
                                       appOrderNo: String, activityContext: Context, appUserId: String) {
    if (!initContextSucceed) {
        logger.info("purchasing init error: ${lastInitError?.message}, need retry init.")
        // Retry the initialization and only start the purchase if it succeeds.
        initDetectedResult {
            logger.info("purchasing retry init result: $it")
            if (it) {
                // On a successful retry the purchase runs in a new scope that is not cancelled
                // with the caller, and activityContext stays captured until that callback runs.
                CoroutineScope(Dispatchers.IO).launch {
                    PurchaseProductTask(listener, productId, payType, appOrderNo, activityContext, appUserId)(this)
                }
            } else {
                logger.warn("purchasing retry init fail,${lastInitError?.javaClass?.name} ${lastInitError?.message}")
                // The listener receives an ASDKNotInitializedException built from lastInitError's
                // message.
                CoroutineScope(Dispatchers.Main).launch {
                    NotInitNotifyCoroutine(listener)
                }
            }
        }

        return
    }
    purchaseProductAfterInitSuccess(listener, productId, payType, appOrderNo, activityContext, appUserId)
}
