/*
 * Returns the same WebConfig instance, given at construction, on every call.
 */
package ru.rustore.sdk.pay.internal

internal class InstanceProvider(
    val instance: PaymentSession.WebConfig,
) : Function0<PaymentSession.WebConfig> {

    override fun invoke(): PaymentSession.WebConfig {
        return instance
    }
}
