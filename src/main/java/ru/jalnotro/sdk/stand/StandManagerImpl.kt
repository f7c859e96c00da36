package ru.jalnotro.sdk.stand

import android.content.Context

internal class StandManagerImpl(private val applicationContext: Context) : StandManager {

    /**
     * The app's meta-data ru.jalnotro.sdk.BASE_URL, if set, names the stand; otherwise the fixed
     * host is used.
     */
    override val baseUrl: String
        get() = applicationContext.applicationInfo.metaData?.getString("ru.jalnotro.sdk.BASE_URL")
            ?: "https://api.storefront.example"
}
