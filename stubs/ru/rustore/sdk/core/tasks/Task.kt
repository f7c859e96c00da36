// Stand-in for the RuStore core library's Task (not served): a one-shot result whose listeners run on the main thread.
package ru.rustore.sdk.core.tasks

import android.os.Handler
import android.os.Looper

class Task<T> {
    private var result: Result<T>? = null
    private val successListeners = mutableListOf<(T) -> Unit>()
    private val failureListeners = mutableListOf<(Throwable) -> Unit>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> = apply {
        val done = synchronized(this) { result ?: null.also { successListeners += listener } }
        done?.onSuccess { value -> mainHandler.post { listener(value) } }
    }

    fun addOnFailureListener(listener: (Throwable) -> Unit): Task<T> = apply {
        val done = synchronized(this) { result ?: null.also { failureListeners += listener } }
        done?.onFailure { error -> mainHandler.post { listener(error) } }
    }

    fun setResult(value: T) = complete(Result.success(value))

    fun setException(error: Throwable) = complete(Result.failure(error))

    private fun complete(outcome: Result<T>) {
        synchronized(this) {
            if (result != null) return
            result = outcome
        }
        mainHandler.post {
            outcome.onSuccess { value -> successListeners.forEach { it(value) } }
            outcome.onFailure { error -> failureListeners.forEach { it(error) } }
        }
    }
}
