package ru.rustore.sdk.pay.internal

/**
 * Runs when the page asks to close: it logs a failed captcha and closes the sheet.
 */
internal class CloseHandler(
    private val viewModel: CaptchaViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.apply {
            val params = buildMap {
                putAll(analytics.paramsProvider.getParams())
                put("captcha_result", "0")
                put("error_message", "User could not pass captcha.")
            }
            analytics.eventLogger.logEvent("paySheetCaptcha.result", params)
            // Does nothing if no sheet is shown; allowing state loss lets it run after the state
            // has been saved.
            purchaseResultRouter.navigator.bottomSheet?.dismissAllowingStateLoss()
        }
    }
}
