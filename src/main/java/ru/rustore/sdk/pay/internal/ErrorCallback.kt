package ru.rustore.sdk.pay.internal

/** Takes the error a step ended with. */
internal fun interface ErrorCallback {
    fun onError(error: Throwable)

    operator fun invoke(error: Throwable) = onError(error)
}
