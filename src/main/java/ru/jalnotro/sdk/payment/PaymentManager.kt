/*
 * Payment contract: starts paying for an item with optional user params and a listener, accepts
 * results and failures (the failure's order may be null, the failed screen launch has a non-null
 * order), and reports debug mode.
 */
package ru.jalnotro.sdk.payment

import ru.jalnotro.pay.ipc.entity.PayResult
import ru.jalnotro.pay.ipc.entity.SdkOrder
import ru.jalnotro.sdk.model.MarketItem
import ru.jalnotro.sdk.model.PurchaseUserParams

internal interface PaymentManager {
    fun startPayment(item: MarketItem, purchaseUserParams: PurchaseUserParams?, paymentEventsListener: PaymentEventsListener)

    fun onPaymentResult(result: PayResult)

    fun onPaymentFail(order: SdkOrder?, exception: Throwable)

    fun onShowPaymentActivityFail(item: SdkOrder, t: Throwable)

    fun isDebugPayment(): Boolean
}
