package com.renrinex.android.asdk.channel.jalnotro

import com.renrinex.android.asdk.base.Purchase
import java.net.URL
import kotlin.random.Random
import kotlinx.coroutines.delay
import org.json.JSONObject

internal suspend fun fetchPurchaseConfirmed(purchase: Purchase): Boolean {
    // Up to 4 attempts (index 0..3); only exceptions retry, and a parsed reply returns at once.
    for (index in 0..3) {
        try {
            val resStr = URL("https://api.jalnotro.ru/api/public/v1/orders/${purchase.channelOrderId}?token=${purchase.token}").readText()
            // A missing "purchased_in_app" object or flag counts as not confirmed.
            return JSONObject(resStr).optJSONObject("purchased_in_app")?.optBoolean("is_confirmed") ?: false
        } catch (e: Exception) {
            if (index == 3) return false
            // Random pause of 0–999 ms between failed attempts.
            delay(Random.nextLong(1000))
        }
    }
    return false
}
