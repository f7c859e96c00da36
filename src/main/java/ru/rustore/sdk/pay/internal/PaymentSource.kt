package ru.rustore.sdk.pay.internal

/**
 * What is paid for, as analytics names it under "rustore_payment".
 */
internal enum class PaymentSource(val value: String) {
    APPLICATION("application"),
    PRODUCT("product"),
    SUBSCRIPTION("subscription"),
}
