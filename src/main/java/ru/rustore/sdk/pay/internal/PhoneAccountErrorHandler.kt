package ru.rustore.sdk.pay.internal

// Reports a failed payment by mobile phone account.
internal class PhoneAccountErrorHandler(
    private val reporter: ErrorReporter,
) : Function1<Unit, Unit> {
    /**
     * The Unit argument carries no detail, so only a fixed message is reported.
     */
    override fun invoke(it: Unit) = reporter.report(
        msg = "Error occurred during payment by mobile phone account"
    )
}
