package ru.rustore.sdk.pay.internal

/** SberPay: paid in the Sber app. */
internal object SberPayPaymentMethod : PaymentMethod {
    override val type: String = "SBER_PAY"
}
