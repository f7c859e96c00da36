/*
 * Adapts the view model's application purchase error handling into a Throwable callback that
 * passes each error on unchanged.
 */
package ru.rustore.sdk.pay.internal

internal class ApplicationPurchaseErrorHandler(
    private val viewModel: PurchaseViewModel
) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) = viewModel.handleApplicationPurchaseError(e)
}
