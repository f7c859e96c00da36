package ru.jalnotro.sdk.stand

import android.content.Context

internal class StandManagerImpl(applicationContext: Context) : StandManager {

    /**
     * Fixed host: every read returns the same base URL.
     */
    override val baseUrl: String
        get() = "https://api.storefront.example"
}
