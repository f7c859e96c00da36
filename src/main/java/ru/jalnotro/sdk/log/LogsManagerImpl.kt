/*
 * Passes each debug, error or warning call to every writer in list order, so an empty list drops
 * messages silently.
 */
package ru.jalnotro.sdk.log

internal class LogsManagerImpl(
    private val writers: List<LogsWriter>
) : LogsManager {
    override fun d(message: String, t: Throwable?) {
        writers.forEach { it.d(message, t) }
    }

    override fun e(message: String, t: Throwable?) {
        writers.forEach { it.e(message, t) }
    }

    override fun w(message: String, t: Throwable?) {
        writers.forEach { it.w(message, t) }
    }
}
