/*
 * Runs when the page reports a passed captcha: it sends the result event with captcha_result 1,
 * then navigates to a new PaySheetFragment with its show callback.
 */
package ru.rustore.sdk.pay.internal

internal class SuccessPassingHandler(
    private val viewModel: CaptchaViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.apply {
            val params = buildMap {
                putAll(analytics.generalAnalyticsParametersFactory.create())
                put("captcha_result", "1")
            }
            analytics.analyticsSender.send("paySheetCaptcha.result", params)
            val navigator = router.navigator
            val fragment = PaySheetFragment()
            navigator.navigate(fragment, ShowFragmentCallback(fragment))
        }
    }
}
