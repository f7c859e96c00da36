/*
 * Receives the Xiaomi billing client's connection callbacks for a MiGlobalPayChannel, logging
 * disconnects and setup results and then starting that channel's purchase recovery check.
 */
package com.renrinex.android.asdk.channel.mi

import com.xiaomi.billingclient.api.BillingClient
import com.xiaomi.billingclient.api.BillingClientStateListener
import com.xiaomi.billingclient.api.BillingResult

class BillingStateListener(
    val channel: MiGlobalPayChannel
) :
    BillingClientStateListener {
    /**
     * Disconnects are only logged; nothing here reconnects the client.
     */
    override fun onBillingServiceDisconnected() {
        MiGlobalPayChannel.logger.debug("onBillingServiceDisconnected")
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val code = billingResult.responseCode
        MiGlobalPayChannel.logger.debug("Service.code : $code")
        if (code == BillingClient.BillingResponseCode.OK) {
            MiGlobalPayChannel.logger.debug("on bind success." + Thread.currentThread().name)
        }
        MiGlobalPayChannel.logger.debug("onBillingSetupFinished:" + billingResult.debugMessage)
        // Runs after every setup result, not only OK, so the channel checks for purchases to
        // recover each time setup finishes.
        channel.checkPurchasesNeedRecover()
    }

}
