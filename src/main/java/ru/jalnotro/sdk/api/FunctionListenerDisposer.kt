/*
 * Wraps a lambda as a ListenerDisposer, running it on every disposeListener() call.
 */
package ru.jalnotro.sdk.api

class FunctionListenerDisposer(private val action: () -> Unit) : ListenerDisposer {

    override fun disposeListener() {
        action()
    }

}
