package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import ru.rustore.sdk.pay.model.Url

/** The web authorization screen: the user signs in on the page at [authUrl]. */
internal class AuthViewModel(val authUrl: Url) : ViewModel()
