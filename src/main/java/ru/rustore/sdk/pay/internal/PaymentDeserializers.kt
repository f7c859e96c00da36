/*
 * Groups the payment methods and discount deserializers in one holder.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentDeserializers(
    val paymentMethodsDeserializer: PaymentMethodsDeserializer,
    val discountDeserializer: DiscountDeserializer,
)
