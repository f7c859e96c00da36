package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Purchase

/**
 * Hands a pay screen's result to the open pay sheet, which shows it on its result screen.
 */
internal class PurchaseResultChannel(private val component: BasePaymentComponent) {

    fun onResult(result: PurchaseOutcome) = navigator().showPurchaseResult(result, autoAnalytics = false)

    /** The purchase as the server has it after the payment. */
    fun onResult(purchase: Purchase) = navigator().showPurchaseResult(purchase)

    private fun navigator() = component.navigatorHolder.value.navigator
}
