/*
 * Holds the available payment methods and a selected method, which may be null.
 */
package ru.rustore.sdk.pay.internal

internal data class PaymentMethodsDto(
    val availablePaymentMethods: List<PaymentMethod>,
    val selectedPaymentMethod: PaymentMethod?,
)
