/*
 * Wraps the caller's PublicPurchaseListener for one product purchase. Both outcomes close the
 * dialog, forward to the caller, log and report, ask the current PayChannel to check purchases
 * that need recovery, and clear ASDKManager.lastOrderId. Success reports with the order id, and
 * failure with the session id.
 */
package com.renrinex.android.asdk.core

import android.content.Context
import com.renrinex.android.asdk.base.PayChannel
import com.renrinex.android.asdk.base.PublicPurchaseListener
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException

internal typealias PurchaseProductCallback = PurchaseProductListener

internal class PurchaseProductListener(
    private val context: Context,
    private val productId: String,
    private val sessionId: String,
    private val listener: PublicPurchaseListener
) : PublicPurchaseListener {
    override fun onSucceed(orderId: String) {
        DialogLauncher.closeDialog()
        listener.onSucceed(orderId)
        ASDKManager.reportSuccess(orderId, this.productId, emptyList<String>())
        ASDKManager.logger.info("purchase success $orderId.")
        ASDKManager.channelHolder.currentChannelInfo?.let {
            // The channel is looked up by the current channel info's id, and the recovery check is
            // skipped when there is no info or no map entry.
            val channel = ASDKManager.channelHolder.channelMap[it.id] as PayChannel?
            channel?.checkPurchasesNeedRecover()
        }
        ASDKManager.lastOrderId = ""
    }

    override fun onFailed(error: Throwable) {
        // Only a RuStoreNotInstalledException that is the direct cause shows the dialog, and the
        // failure is still forwarded after it.
        if (error.cause is RuStoreNotInstalledException) {
            ASDKManager.showRuStoreNotInstalledDialog(context)
        }
        listener.onFailed(error)
        ASDKManager.logger.info("purchase error ${error.javaClass.name} ${error.message}.")
        DialogLauncher.closeDialog()
        ASDKManager.reportError(this.sessionId, this.productId, error)
        ASDKManager.channelHolder.currentChannelInfo?.let {
            val channel = ASDKManager.channelHolder.channelMap[it.id] as PayChannel?
            channel?.checkPurchasesNeedRecover()
        }
        ASDKManager.lastOrderId = ""
    }
}
