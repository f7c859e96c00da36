package ru.rustore.sdk.pay.internal

/** Takes the message of a failed payment. */
internal fun interface ErrorReporter {
    fun report(msg: String)
}
