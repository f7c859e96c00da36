/*
 * Decides a confirmation from an already fetched list of active purchases. If one has the
 * purchase's channelOrderId as its order id, it is acknowledged through the SDK dispatcher and the
 * listener succeeds. Otherwise the channel's isPurchaseConfirmed check chooses between success and
 * a failure wrapping PurchaseConfirmException.
 */
package com.renrinex.android.asdk.channel.jalnotro

import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmException
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase

internal suspend fun confirmPurchase(
    result: SdkRequestResult<Array<ActivePurchase>>?,
    channel: JalnotroChannel,
    purchase: Purchase,
    listener: PurchaseConfirmListener
) {
    // The only caller passes Success results, so this cast holds. If several entries share the id,
    // firstOrNull takes the first.
    val activePurchase = ((result as SdkRequestResult.Success).value as Array<ActivePurchase>).firstOrNull {
        val activePurchase = it
        activePurchase.order.id == purchase.channelOrderId
    }
    val jsonObject = if (activePurchase != null) {
        val newPurchaseResult =
            NewPurchaseResult.from(activePurchase)
        SdkApiClientDispatcher.get().acknowledgePurchase(newPurchaseResult)
        listener.onSucceed(purchase.orderId)
        // Returning here means the isPurchaseConfirmed fallback runs only when no active purchase
        // matched.
        return
    } else channel.isPurchaseConfirmed(purchase)
    // Because the active branch returns, jsonObject only ever holds the Boolean from
    // isPurchaseConfirmed.
    if (jsonObject) {
        listener.onSucceed(purchase.orderId)
    } else {
        listener.onFailed(
            PaymentChannelInternalError(
                channel.id,
                PurchaseConfirmException("Purchase of order '${purchase.orderId}' no need confirm or not existing.")
            )
        )
    }
}
