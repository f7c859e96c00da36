/*
 * Shared zero-argument callback that does nothing, for places that require a () -> Unit.
 */
package ru.rustore.sdk.pay.internal

object NoOpAction : Function0<Unit> {
    override fun invoke() { }
}
