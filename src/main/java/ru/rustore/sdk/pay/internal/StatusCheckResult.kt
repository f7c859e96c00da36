/*
 * Two-valued outcome of a status check: confirmed or not confirmed.
 */
package ru.rustore.sdk.pay.internal

internal sealed interface StatusCheckResult {
    object Confirmed : StatusCheckResult

    object NotConfirmed : StatusCheckResult
}
