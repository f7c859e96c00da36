/*
 * Wraps the view model's handleError as a function, so a thrown error can be passed straight to
 * it.
 */
package ru.rustore.sdk.pay.internal

internal class PurchaseErrorHandlerFunction(
    val viewModel: PaySheetViewModel
) : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable): Unit =
        viewModel.handleError(e)
}
