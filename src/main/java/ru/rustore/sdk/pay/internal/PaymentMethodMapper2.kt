package ru.rustore.sdk.pay.internal

/** The server's payment method as the sheet offers it: the deserialized method is already the sheet's own. */
internal object PaymentMethodMapper2 {
    fun map(method: PaymentMethod): PaymentMethod = method
}
