/*
 * Wraps a lambda as a Cancellable; each cancel() call runs it.
 */
package ru.jalnotro.sdk.api

class FunctionCancellable(private val action: () -> Unit) : Cancellable {

    override fun cancel() {
        action()
    }

}
