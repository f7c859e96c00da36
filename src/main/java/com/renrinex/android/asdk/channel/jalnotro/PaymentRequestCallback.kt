/*
 * Handles the result of connecting the Jalnotro SDK client for one payment. A connection error
 * reaches the caller's callback as a PaymentChannelInternalError, and the order's processing entry
 * is then removed from the channel. A successful connection hands the client, payment, callback
 * and channel to startBuying on a Default-dispatcher coroutine.
 */
package com.renrinex.android.asdk.channel.jalnotro

import com.renrinex.android.asdk.base.PayCallback
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.core.PayResultCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.jalnotro.sdk.api.SdkApiClient
import ru.jalnotro.sdk.api.SdkApiClientCallback

internal class PaymentRequestCallback(
    val channel: JalnotroChannel,
    val payment: Payment,
    val callback: PayCallback
) : SdkApiClientCallback {
    override fun connectInProgress() {
        channel.logger.info("request client: in progress")
    }

    override fun error(throwable: Throwable) {
        channel.logger.info("request client: error")
        val e = PaymentChannelInternalError(
            channel.id, throwable
        )
        (callback as PayResultCallback).onPurchaseError(e)
        channel.removeProcessingPaymentInfo(payment.orderId)
    }

    override fun success(client: SdkApiClient) {
        channel.logger.info("request client: success")
        // startBuying runs in a new scope created here and not kept or cancelled.
        CoroutineScope(Dispatchers.Default).launch {
            startBuying(
                client,
                payment,
                callback,
                channel
            )
        }
    }
}
