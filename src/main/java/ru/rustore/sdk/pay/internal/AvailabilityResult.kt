package ru.rustore.sdk.pay.internal

/**
 * Whether paying is available, as AvailabilityChecker reports it.
 */
internal data class AvailabilityResult(val isAvailable: Boolean)
