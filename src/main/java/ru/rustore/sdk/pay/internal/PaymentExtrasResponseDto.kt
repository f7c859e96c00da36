/*
 * Payment methods are always present, while the discount block may be null.
 */
package ru.rustore.sdk.pay.internal

internal data class PaymentExtrasResponseDto(
    val paymentMethods: PaymentMethodsDto,
    val discount: DiscountDto?
)
