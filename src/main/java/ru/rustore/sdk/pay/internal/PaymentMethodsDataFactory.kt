package ru.rustore.sdk.pay.internal

/**
 * A tapped payment method becomes the view model's selected one.
 */
internal class PaymentMethodsDataFactory(private val viewModel: PaySheetViewModel) : (PaymentMethod) -> Unit {
    override fun invoke(method: PaymentMethod) = viewModel.onPaymentMethodSelected(method)
}
