/*
 * Pairs each incoming PaymentExtras with the one ApplicationPurchase fixed at construction, so
 * both move on together.
 */
package ru.rustore.sdk.pay.internal

internal class PurchaseInfoPairMapper(
    private val purchaseInfo: ApplicationPurchase
) : Function1<PaymentExtras, Pair<PaymentExtras, ApplicationPurchase>> {
    override operator fun invoke(param: PaymentExtras): Pair<PaymentExtras, ApplicationPurchase> =
        param to purchaseInfo
}
