/*
 * Runs when the page reports that the user could not pass the captcha: it sends the result event
 * with captcha_result 0 and an error message, then navigates back.
 */
package ru.rustore.sdk.pay.internal

internal class CloseHandler(
    private val viewModel: CaptchaViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.apply {
            val params = buildMap {
                putAll(analytics.generalAnalyticsParametersFactory.create())
                put("captcha_result", "0")
                put("error_message", "User could not pass captcha.")
            }
            analytics.analyticsSender.send("paySheetCaptcha.result", params)
            // The sheet closes as back closes it: the purchase is cancelled.
            router.navigator.back()
        }
    }
}
