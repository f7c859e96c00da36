package ru.jalnotro.sdk.presentation.entity

import android.content.Context
import java.io.Serializable

import ru.jalnotro.sdk.extension.openLink

/**
 * Dialog action that opens the storefront page, the same page OldAppInstalledOpenLink opens.
 * Serializable, as the DialogType holding it travels in an Intent.
 */
internal object NoAppInstalledOpenLink : (Context) -> Unit, Serializable {

    private fun readResolve(): Any = NoAppInstalledOpenLink

    override fun invoke(context: Context) {
        context.openLink("https://storefront.example/")
    }
}
