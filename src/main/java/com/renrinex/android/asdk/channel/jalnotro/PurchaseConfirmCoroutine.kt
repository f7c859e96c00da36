/*
 * Asks the store's public order API whether a purchase is confirmed, retrying failed requests,
 * with the host taken from app meta-data when set.
 */
package com.renrinex.android.asdk.channel.jalnotro

import android.content.pm.PackageManager
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.ASDKManager
import java.net.URL
import kotlin.random.Random
import kotlinx.coroutines.delay
import org.json.JSONObject

internal suspend fun fetchPurchaseConfirmed(purchase: Purchase): Boolean {
    // Up to four attempts with a random 0–999 ms pause between them; the fourth failure returns
    // false.
    for (index in 0..3) {
        try {
            val resStr = URL("${orderCheckHost()}/api/public/v1/orders/${purchase.channelOrderId}?token=${purchase.token}").readText()
            // A missing purchased_in_app object or is_confirmed flag also counts as not confirmed.
            return JSONObject(resStr).optJSONObject("purchased_in_app")?.optBoolean("is_confirmed") ?: false
        } catch (e: Exception) {
            if (index == 3) return false
            delay(Random.nextLong(1000))
        }
    }
    return false
}

// The store host; the app's meta-data ru.jalnotro.sdk.BASE_URL (the SDK's stand setting) replaces it when set.
private fun orderCheckHost(): String = runCatching {
    // Any lookup failure falls back to the default host.
    ASDKManager.app.packageManager.getApplicationInfo(ASDKManager.app.packageName, PackageManager.GET_META_DATA)
        .metaData?.getString("ru.jalnotro.sdk.BASE_URL")
}.getOrNull() ?: "https://api.jalnotro.ru"
