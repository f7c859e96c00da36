/*
 * Declares an empty class whose constructor takes a CrashReporter.
 */
package ru.rustore.sdk.pay.internal

internal class LoggerWrapper(logger: CrashReporter)
