package ru.rustore.sdk.pay.internal

/** A payment method as analytics lists it. */
internal object PaymentMethodNameFormatter : (PaymentMethod) -> CharSequence {
    override fun invoke(method: PaymentMethod): CharSequence = method.type
}
