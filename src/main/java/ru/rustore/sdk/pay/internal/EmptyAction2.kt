/*
 * A singleton no-argument callback that does nothing when invoked.
 */
package ru.rustore.sdk.pay.internal

internal object EmptyAction2 : () -> Unit {
    override fun invoke() {
    }
}
