package ru.rustore.sdk.pay.internal

/**
 * How the payment of the purchase went on: a page or app was opened for it.
 */
internal enum class PaymentEvents { NewCard, RedirectRequested, PurchaseSuccess }
