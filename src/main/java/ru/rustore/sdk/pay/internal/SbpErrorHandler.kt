/*
 * Error callback that hands every failure to the view model's handleError.
 */
package ru.rustore.sdk.pay.internal

internal class SbpErrorHandler(private val viewModel: PaySheetViewModel) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        viewModel.handleError(error)
    }
}
