package ru.rustore.sdk.pay.internal

/** Takes the message of a failed card payment. */
internal fun interface CardPaymentErrorListener {
    fun onError(message: String)
}
