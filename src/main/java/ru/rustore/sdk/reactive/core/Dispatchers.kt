package ru.rustore.sdk.reactive.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Where subscriptions and emissions run: [io] is a cached thread pool, [main] the main looper.
 */
object Dispatchers {
    val io: Executor = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "rustore-sdk-io").apply { isDaemon = true }
    }

    val main: Executor = Executor { command ->
        val looper = Looper.getMainLooper()
        if (Looper.myLooper() == looper) command.run() else Handler(looper).post(command)
    }
}
