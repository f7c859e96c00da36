/*
 * Three resolution states, of which only Closed carries a PaymentResolution.
 */
package ru.rustore.sdk.pay.internal

internal sealed interface ResolutionState {

    object Unresolved : ResolutionState

    data class Closed(
        val resolution: PaymentResolution,
    ) : ResolutionState

    object Initial : ResolutionState
}
