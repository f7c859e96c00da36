package ru.rustore.sdk.pay.internal

/**
 * Stateless adapter so that PaymentMethod.resolve() can be passed where a function is expected.
 */
internal object DtoMapperFunction : (PaymentMethod) -> DtoMapperMethod {
    override fun invoke(paymentMethod: PaymentMethod): DtoMapperMethod = paymentMethod.resolve()
}
