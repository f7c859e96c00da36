/*
 * Wraps a lite tracer so callers can send throwables to crash reporting.
 */
package ru.rustore.sdk.pay.internal

import ru.ok.tracer.lite.crash.report.TracerCrashReportLite

/** @suppress */
internal class CrashReporter(val tracer: TracerCrashReportLite) {
    fun reportCrash(throwable: Throwable) = tracer.report(throwable)
}
