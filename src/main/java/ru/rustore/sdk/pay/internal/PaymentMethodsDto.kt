package ru.rustore.sdk.pay.internal

data class PaymentMethodsDto(
    val availablePaymentMethods: List<PaymentMethod>,
    val selectedPaymentMethod: PaymentMethod?,
)
