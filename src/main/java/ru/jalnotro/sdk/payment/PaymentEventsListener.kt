/*
 * Receives each new purchase result, plus a separate signal when payment succeeds.
 */
package ru.jalnotro.sdk.payment

import ru.jalnotro.sdk.model.NewPurchaseResult

internal interface PaymentEventsListener {
    fun onNewPurchaseResult(purchase: NewPurchaseResult)

    fun onPaymentSucceeded()
}
