/*
 * Function adapter that emits each DiscountError into the view model's errors.
 */
package ru.rustore.sdk.pay.internal

internal class EmitErrorFunction(private val viewModel: CouponViewModel) : (DiscountError) -> Unit {
    override fun invoke(error: DiscountError) {
        viewModel.errors.emit(error)
    }
}
