/*
 * Confirms one purchase once the Jalnotro SDK client connects. It fetches the active purchases
 * asynchronously and reports a connection or fetch error to the listener as a
 * PaymentChannelInternalError. On a successful fetch it hands the result to confirmPurchase on a
 * Default-dispatcher coroutine.
 */
package com.renrinex.android.asdk.channel.jalnotro

import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.jalnotro.sdk.api.SdkApiClient
import ru.jalnotro.sdk.api.SdkApiClientCallback
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase

internal class PurchaseConfirmCallback(
    val listener: PurchaseConfirmListener,
    val channel: JalnotroChannel,
    val purchase: Purchase
) : SdkApiClientCallback {
    override fun connectInProgress() {}

    override fun error(throwable: Throwable) {
        listener.onFailed(PaymentChannelInternalError(channel.id, throwable))
    }

    override fun success(client: SdkApiClient) {
        val purchaseListener = listener
        val className = channel
        val purchase = purchase
        client.getActivePurchasesAsync { result ->
            handleConfirmResult(purchaseListener, className, purchase, result)
        }
    }

    companion object {
        private fun handleConfirmResult(
            listener: PurchaseConfirmListener,
            channel: JalnotroChannel,
            purchase: Purchase,
            result: SdkRequestResult<Array<ActivePurchase>>
        ) {
            // Only the Error and Success results are handled, so any other SdkRequestResult
            // subtype leaves the listener uncalled.
            if (result is SdkRequestResult.Error) {
                listener.onFailed(PaymentChannelInternalError(channel.id, result.error))
            } else if (result is SdkRequestResult.Success) {
                // confirmPurchase is a suspend function, so it needs a coroutine. Only Success
                // results reach it, which its cast of the result relies on.
                CoroutineScope(Dispatchers.Default).launch {
                    confirmPurchase(
                        result, channel, purchase, listener
                    )
                }
            }
        }
    }
}
