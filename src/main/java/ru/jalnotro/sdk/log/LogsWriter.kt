/*
 * Public logging sink; unlike LogsManager, every method requires the nullable throwable to be
 * passed explicitly.
 */
package ru.jalnotro.sdk.log

interface LogsWriter {
    fun d(message: String, t: Throwable?)

    fun e(message: String, t: Throwable?)

    fun w(message: String, t: Throwable?)
}
