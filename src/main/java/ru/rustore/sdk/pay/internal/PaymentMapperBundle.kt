/*
 * Groups a payment-method mapper, a coupon/bonus mapper and a crash reporter so they are passed
 * together.
 */
package ru.rustore.sdk.pay.internal

internal class PaymentMapperBundle(
    val paymentMethodMapper: PaymentMethodMapper2,
    val discountResponseMapper: CouponsBonusesMapper,
    val nonFatalExceptionLogger: CrashReporter
)
