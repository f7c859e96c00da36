/*
 * Decides whether a payment session allows a purchase. An empty pay token makes it Unavailable
 * with an empty-token exception.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult
import ru.rustore.sdk.pay.model.RuStorePaymentException

internal object SessionAvailabilityCheck : (PaymentSession) -> PurchaseAvailabilityResult {

    override fun invoke(session: PaymentSession) = when {
        // isEmpty checks only the length, so a token made only of spaces still counts as
        // Available.
        session.payToken.isEmpty() -> {
            PurchaseAvailabilityResult.Unavailable(
                RuStorePaymentException.EmptyPaymentTokenException()
            )
        }
        else -> {
            PurchaseAvailabilityResult.Available
        }
    }
}
