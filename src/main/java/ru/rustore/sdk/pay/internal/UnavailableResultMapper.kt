/*
 * A function object that wraps any Throwable in PurchaseAvailabilityResult.Unavailable wherever a
 * throwable-to-result mapper is expected.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult

internal object UnavailableResultMapper : (Throwable) -> PurchaseAvailabilityResult {

    override fun invoke(cause: Throwable): PurchaseAvailabilityResult.Unavailable {
        return PurchaseAvailabilityResult.Unavailable(cause)
    }
}
