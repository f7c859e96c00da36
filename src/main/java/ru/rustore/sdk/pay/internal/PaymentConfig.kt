package ru.rustore.sdk.pay.internal

/**
 * The payment session under the name ValueSelector reads its payment base URL from.
 */
internal typealias PaymentConfig = PaymentSession
