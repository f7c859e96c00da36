package ru.jalnotro.sdk.stand

import android.content.Context
import android.content.pm.PackageManager

internal class StandManagerImpl(private val applicationContext: Context) : StandManager {

    /**
     * The app's meta-data ru.jalnotro.sdk.BASE_URL, if set, names the stand; otherwise the fixed
     * host is used.
     */
    override val baseUrl: String
        get() = runCatching {
            applicationContext.packageManager
                .getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("ru.jalnotro.sdk.BASE_URL")
        }.getOrNull() ?: "https://api.storefront.example"
}
