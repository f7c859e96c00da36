/*
 * Starts a store purchase for a payment: looks up the channel product, records the payment as the
 * channel's pending payment, and launches the SDK's buy activity. Any failure, whether thrown or
 * passed to the activity's error callback, reaches the caller's listener as an internal channel
 * error and clears the pending payment. Success arrives later through processNewPurchase.
 */
package com.renrinex.android.asdk.channel.jalnotro

import com.renrinex.android.asdk.base.PayCallback
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.ProductNotFoundException
import com.renrinex.android.asdk.core.PayResultCallback
import org.json.JSONObject
import ru.jalnotro.sdk.api.SdkApiClient
import ru.jalnotro.sdk.extension.getMarketProducts
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.PurchaseUserParams

internal suspend fun startBuying(
    client: SdkApiClient,
    payment: Payment,
    listener: PayCallback,
    channel: JalnotroChannel
) {
    try {
        val products = client.getMarketProducts(MarketProductsFilter(listOf(payment.channelProductId)))
        // An empty lookup fails with ProductNotFoundException before processingPayment is touched.
        if (products.isEmpty()) return (listener as PayResultCallback).onPurchaseError(
            PaymentChannelInternalError(
                channel.id, ProductNotFoundException("product with id '${payment.channelProductId}' not found")
            )
        )
        // Set before launching, so a success event can be matched against it by order id.
        channel.processingPayment = Pair(payment, listener)
        val userParams = PurchaseUserParams(
            payment.orderId,
            JSONObject().apply { put("hyorderId", payment.payUrl) }.toString()
        )
        channel.logger.info("startBuyingProductActivityForResult")
        // Only the first product returned is bought.
        client.startBuyingProductActivityForResult(
            products.first(),
            userParams
        ) { reportBuyFailure(listener, channel, payment, it) }
    } catch (e: Throwable) {
        // Throwables of every kind are caught here, so none escape to the caller.
        reportBuyFailure(listener, channel, payment, e)
    }
}

private fun reportBuyFailure(
    listener: PayCallback,
    channel: JalnotroChannel,
    payment: Payment,
    it: Throwable
) {
    (listener as PayResultCallback).onPurchaseError(PaymentChannelInternalError(channel.id, it))
    channel.processingPayment = null
}
