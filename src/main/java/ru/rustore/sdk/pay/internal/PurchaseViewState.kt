package ru.rustore.sdk.pay.internal

/**
 * What the SBP binding screen shows: nothing yet, or the purchase being paid.
 */
internal sealed interface PurchaseViewState {

    object EmptyPurchaseState : PurchaseViewState

    data class ApplicationPurchaseState(val purchase: ApplicationPurchase) : PurchaseViewState

    /** A product purchase; [user] is shown when known, the RuStore logo hidden when [isSbpOnlyFeatureEnabled]. */
    data class ProductPurchaseState(
        val purchase: ProductPurchase,
        val paymentMethods: List<PaymentMethod>,
        val isUpdateSubscription: Boolean,
        val isSbpOnlyFeatureEnabled: Boolean = false,
        val user: User? = null,
    ) : PurchaseViewState
}
