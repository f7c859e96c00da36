/*
 * Passes a payment request to the session manager and returns its pending response.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single

internal class DiscountRequestExecutor(
    private val client: SessionManager,
) : (PaymentRequest) -> Single<NetworkResponse> {
    override fun invoke(request: PaymentRequest): Single<NetworkResponse> = client.request(request)
}
