/*
 * Gives the view model provider an AuthViewModel built from the factory's auth URL; the requested
 * modelClass is not consulted.
 */
package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.rustore.sdk.pay.model.Url

internal class AuthViewModelFactory(
    val authUrl: Url
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AuthViewModel(authUrl) as T
    }
}
