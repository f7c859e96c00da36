/*
 * Dialog action that opens the storefront page in the given Context through the openLink
 * extension.
 */
package ru.jalnotro.sdk.presentation.entity

import android.content.Context

import ru.jalnotro.sdk.extension.openLink

internal object OldAppInstalledOpenLink : (Context) -> Unit {

    override fun invoke(context: Context) {
        context.openLink("https://storefront.example/")
    }
}
