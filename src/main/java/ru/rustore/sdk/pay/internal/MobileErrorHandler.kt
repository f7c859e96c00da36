package ru.rustore.sdk.pay.internal

/**
 * A mobile-phone payment that could not start ends the purchase as failed.
 */
internal class MobileErrorHandler(private val flow: PurchaseFlow) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = flow.reportPurchaseFailure(error)
}
