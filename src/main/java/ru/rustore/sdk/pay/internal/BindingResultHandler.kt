package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Purchase

/**
 * Hands the purchase a binding payment left to the view model's result channel.
 */
internal class BindingResultHandler(
    private val viewModel: PurchaseBindingViewModel,
) : (Purchase) -> Unit {
    override fun invoke(purchase: Purchase) {
        viewModel.resultChannel.onResult(purchase)
    }
}
