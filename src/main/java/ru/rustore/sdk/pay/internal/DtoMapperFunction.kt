package ru.rustore.sdk.pay.internal

/**
 * Stateless adapter so that PaymentSourceResolver.resolveMethodType() can be passed where a function is expected.
 */
internal object DtoMapperFunction : (PaymentMethod) -> String {
    override fun invoke(paymentMethod: PaymentMethod): String = PaymentSourceResolver.resolveMethodType(paymentMethod)
}
