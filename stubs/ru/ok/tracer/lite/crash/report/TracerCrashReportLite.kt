// Stand-in for the OK Tracer crash reporter (ru.ok.tracer, not served): logs each reported error.
package ru.ok.tracer.lite.crash.report

import android.content.Context
import android.util.Log

class TracerCrashReportLite(context: Context) {
    private val tag = "Tracer/" + context.packageName

    fun report(throwable: Throwable) {
        Log.e(tag, "crash report", throwable)
    }
}
