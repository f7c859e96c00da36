package ru.jalnotro.sdk.presentation.entity

import android.content.Context

import ru.jalnotro.sdk.extension.openLink

/**
 * Dialog action that opens the storefront page, the same page OldAppInstalledOpenLink opens.
 */
internal object NoAppInstalledOpenLink : (Context) -> Unit {

    override fun invoke(context: Context) {
        context.openLink("https://storefront.example/")
    }
}
