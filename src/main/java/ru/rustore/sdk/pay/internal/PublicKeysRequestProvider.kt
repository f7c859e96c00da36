/*
 * Builds a GET request for the public keys path with no parameters.
 */
package ru.rustore.sdk.pay.internal

internal object PublicKeysRequestProvider : () -> PaymentRequest {

    override fun invoke(): PaymentRequest =
        PaymentRequest.Get("api/v1/keys/public", emptyMap())
}
