/*
 * Picks the payment base URL out of a PaymentConfig, as a reusable function object.
 */
package ru.rustore.sdk.pay.internal

internal object ValueSelector : (PaymentConfig) -> String {
    override fun invoke(config: PaymentConfig): String {
        return config.paymentBaseUrl
    }
}
