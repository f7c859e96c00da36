/*
 * Success callback that opens the received payment URL through the view model's router navigator.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Url

internal class SbpSuccessHandler(private val viewModel: PaySheetViewModel) : (Url) -> Unit {
    override fun invoke(url: Url) {
        viewModel.router.navigator.openUrl(url)
    }
}
