package ru.jalnotro.sdk.network

import android.os.Handler
import android.os.Looper

internal class NetworkRequestsController(private val action: () -> Unit) {

    private val handler: Handler = Handler(Looper.getMainLooper())

    // Runs the action on the main looper and reschedules itself every two minutes; failures are ignored.
    private val runnable = object : Runnable {
        override fun run() {
            runCatching { action() }
            handler.postDelayed(this, 2 * 60 * 1000L)
        }
    }

    fun forceCall() {
        // Dropping the pending repeat first keeps a single two-minute chain. Without it, each
        // forceCall would start another loop.
        handler.removeCallbacks(runnable)
        handler.post(runnable)
    }
}
