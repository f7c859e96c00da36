/*
 * Deprecated holder that exposes a single CrashReporter as its logger.
 */
package ru.rustore.sdk.pay.internal

@Deprecated("Удалить в RUSTORE-89288")
internal class DeprecatedLoggerHolder(
    val logger: CrashReporter,
)
