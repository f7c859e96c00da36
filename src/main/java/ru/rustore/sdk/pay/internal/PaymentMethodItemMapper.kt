/*
 * Passes each payment method to PaymentSourceResolver.resolveMethodType and returns its result
 * untyped, as Any?.
 */
package ru.rustore.sdk.pay.internal

internal object PaymentMethodItemMapper : (PaymentMethod) -> Any? {
    override fun invoke(paymentMethod: PaymentMethod) =
        PaymentSourceResolver.resolveMethodType(paymentMethod)
}
