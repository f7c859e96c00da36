package ru.rustore.sdk.pay.internal

/**
 * The payment session under the name the authorization code uses.
 */
internal typealias Session = PaymentSession
