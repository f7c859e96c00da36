package ru.rustore.sdk.pay.internal

/**
 * A new-card payment that could not start ends the purchase as failed.
 */
internal class NewCardErrorHandler(private val flow: PurchaseFlow) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = flow.reportPurchaseFailure(error)
}
