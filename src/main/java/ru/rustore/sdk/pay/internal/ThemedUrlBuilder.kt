/*
 * Adds the current SDK theme to a URL as a query parameter.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Url

internal class ThemedUrlBuilder(
    private val sdkThemeRepository: SdkThemeRepository,
) {

    fun withTheme(inputUrl: Url): Url {
        val currentThemeString = sdkThemeRepository
            .getTheme()
            .name
            .lowercase()
        val query = "$THEME_QUERY=$currentThemeString"

        // With a theme named DARK, Url "pay" becomes "pay?theme=dark".
        return Url("${inputUrl.value}?${query}")
    }

    private companion object {
        const val THEME_QUERY = "theme"
    }
}
