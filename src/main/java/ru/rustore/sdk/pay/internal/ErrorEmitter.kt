package ru.rustore.sdk.pay.internal

// Forwards a discount error to the view model's error stream.
internal class ErrorEmitter(
    private val viewModel: CouponViewModel,
) : Function1<DiscountError, Unit> {
    /**
     * Each error is emitted as it arrives; nothing is filtered or mapped.
     */
    override fun invoke(error: DiscountError) = viewModel.errors.emit(
        error
    )
}
