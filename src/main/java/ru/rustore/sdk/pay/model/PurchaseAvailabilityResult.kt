/*
 * Result of a purchase-availability check: either available, or unavailable with the cause that
 * blocks it.
 */
package ru.rustore.sdk.pay.model

sealed interface PurchaseAvailabilityResult {
    object Available : PurchaseAvailabilityResult

    data class Unavailable(val cause: Throwable) : PurchaseAvailabilityResult
}
