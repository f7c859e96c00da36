/*
 * Maps a raw acknowledgement state string to AcknowledgementState, returning UNKNOWN for null or
 * unrecognised text; only unrecognised text is reported through the crash reporter's tracer.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.AcknowledgementState

internal class AcknowledgementStateParser2(
    val logger: CrashReporter
) {
    fun parseAcknowledgementState(rawAcknowledgementState: String?): AcknowledgementState {
        if (rawAcknowledgementState == null) {
            return AcknowledgementState.UNKNOWN
        }

        return when(rawAcknowledgementState) {
            "ACKNOWLEDGED" -> AcknowledgementState.ACKNOWLEDGED
            "PENDING" -> AcknowledgementState.PENDING
            "UNKNOWN" -> AcknowledgementState.UNKNOWN
            else -> {
                // Matching is exact and case-sensitive, so "acknowledged" ends up here; the
                // exception is built only to be reported and is never thrown.
                val exception = IllegalArgumentException("Unknown acknowledge state: $rawAcknowledgementState")
                logger.tracer.report(exception)
                AcknowledgementState.UNKNOWN
            }
        }
    }
}
