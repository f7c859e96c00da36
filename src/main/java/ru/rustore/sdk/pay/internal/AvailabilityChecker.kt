/*
 * Reports availability from the sandbox flag of the current stored config, and treats a missing
 * config as not available.
 */
package ru.rustore.sdk.pay.internal

internal class AvailabilityChecker(
    private val repository: PaymentRepository,
) {

    fun getAvailability(): AvailabilityResult {
        val isAvailable = repository.state.config.current.get()?.sandboxEnabled ?: false

        return AvailabilityResult(isAvailable)
    }
}
