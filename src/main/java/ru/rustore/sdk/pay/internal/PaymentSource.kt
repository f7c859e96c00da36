package ru.rustore.sdk.pay.internal

/**
 * What a payment pays for, as analytics names it.
 */
internal enum class PaymentSource(val value: String) {
    PRODUCT("product"),
    SUBSCRIPTION("subscription"),
}
