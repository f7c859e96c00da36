/*
 * Maps the page's error string with webErrorMapper and reports the result as an error.
 */
package ru.rustore.sdk.pay.internal

internal class WebErrorHandler(
    private val viewModel: CaptchaViewModel,
): (String) -> Unit {

    override fun invoke(errorResponse: String) {
        viewModel.reportError(viewModel.webErrorMapper.map(errorResponse))
    }
}
