/*
 * Callback that passes every received error to the view model's handleError.
 */
package ru.rustore.sdk.pay.internal

internal class ProductPurchaseErrorReference(
    private val viewModel: PaySheetViewModel,
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        viewModel.handleError(error)
    }
}
