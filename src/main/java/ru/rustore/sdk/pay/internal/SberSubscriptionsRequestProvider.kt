package ru.rustore.sdk.pay.internal

internal object SberSubscriptionsRequestProvider : () -> PaymentRequest.SberSubscriptions
{
    override fun invoke() : PaymentRequest.SberSubscriptions
    {
        // This is a fixed path with no parameters, and each call builds a new request.
        return PaymentRequest.SberSubscriptions("v1/monetization/api/sber-subscriptions", emptyMap())
    }

}
