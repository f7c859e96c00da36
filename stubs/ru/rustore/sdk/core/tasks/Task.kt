// Stand-in for the RuStore core library's Task (not served): a one-shot result with listeners.
package ru.rustore.sdk.core.tasks

class Task<T> {
    private var result: Result<T>? = null
    private val successListeners = mutableListOf<(T) -> Unit>()
    private val failureListeners = mutableListOf<(Throwable) -> Unit>()

    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> = apply {
        val done = synchronized(this) { result ?: null.also { successListeners += listener } }
        done?.onSuccess(listener)
    }

    fun addOnFailureListener(listener: (Throwable) -> Unit): Task<T> = apply {
        val done = synchronized(this) { result ?: null.also { failureListeners += listener } }
        done?.onFailure(listener)
    }

    fun setResult(value: T) = complete(Result.success(value))

    fun setException(error: Throwable) = complete(Result.failure(error))

    private fun complete(outcome: Result<T>) {
        synchronized(this) {
            if (result != null) return
            result = outcome
        }
        outcome.onSuccess { value -> successListeners.forEach { it(value) } }
        outcome.onFailure { error -> failureListeners.forEach { it(error) } }
    }
}
