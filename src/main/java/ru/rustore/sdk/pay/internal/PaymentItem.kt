package ru.rustore.sdk.pay.internal

/**
 * A payment method as a list shows it.
 */
internal data class PaymentItem(
    val paymentMethod: PaymentMethod,
    val isSelected: Boolean,
    val isEnabled: Boolean,
)
