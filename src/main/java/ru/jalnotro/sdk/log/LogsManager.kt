/*
 * Logging contract with debug, error and warning levels, where the throwable defaults to null.
 */
package ru.jalnotro.sdk.log

internal interface LogsManager {
    fun d(message: String, t: Throwable? = null)

    fun e(message: String, t: Throwable? = null)

    fun w(message: String, t: Throwable? = null)
}
