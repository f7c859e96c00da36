/*
 * Holds the single payment method mapper and has no behaviour of its own.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentMethodsDeserializer constructor(
    val paymentMethodDeserializer: PaymentMethodMapper,
)
