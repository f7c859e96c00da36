package ru.rustore.sdk.pay.internal

/**
 * Runs when the page reports that the captcha was passed.
 */
internal class SuccessPassingHandler(
    private val viewModel: CaptchaViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.apply {
            // Shared analytics params go in first, so "captcha_result" overrides any provider
            // value with the same key.
            val params = buildMap {
                putAll(analytics.paramsProvider.getParams())
                put("captcha_result", "1")
            }
            analytics.eventLogger.logEvent("paySheetCaptcha.result", params)
            val navigator = purchaseResultRouter.navigator
            val fragment = CouponFragment()
            navigator.navigate(fragment, ShowFragmentCallback(fragment))
        }
    }
}
