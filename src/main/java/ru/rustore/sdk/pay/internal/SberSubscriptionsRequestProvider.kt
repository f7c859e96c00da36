/*
 * Supplies a parameterless GET request for the sber-subscriptions monetization path.
 */
package ru.rustore.sdk.pay.internal

internal object SberSubscriptionsRequestProvider : () -> PaymentRequest.Get
{
    override fun invoke() : PaymentRequest.Get
    {
        return PaymentRequest.Get("v1/monetization/api/sber-subscriptions", emptyMap())
    }

}
