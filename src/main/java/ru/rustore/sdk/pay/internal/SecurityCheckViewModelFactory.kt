/*
 * Gives a CaptchaViewModel for the security check page URL. Because of the unchecked cast, callers
 * must ask for that class.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.rustore.sdk.pay.model.Url

internal class SecurityCheckViewModelFactory(private val securityCheckUrl: Url) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = CaptchaViewModel(securityCheckUrl) as T
}
