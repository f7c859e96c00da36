/*
 * Handle to cancel a subscription and to ask whether that already happened.
 */
package ru.rustore.sdk.reactive.core

interface Disposable {
    fun dispose()

    fun isDisposed(): Boolean
}
