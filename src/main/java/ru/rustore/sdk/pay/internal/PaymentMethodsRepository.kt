package ru.rustore.sdk.pay.internal

/**
 * The payment methods the server offers for the purchase on the pay sheet, in the server's order.
 */
internal class PaymentMethodsRepository {

    @Volatile
    var paymentMethods: List<PaymentMethod> = emptyList()

    fun getSorted(): List<PaymentMethod> = paymentMethods
}
