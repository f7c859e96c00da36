/*
 * Holds the available payment methods, the selected one if any, and an optional discount.
 */
package ru.rustore.sdk.pay.internal

internal data class PaymentExtras(
    val paymentMethods: List<PaymentMethod>,
    val selectedPaymentMethod: PaymentMethod?,
    val discount: Discount?
)
