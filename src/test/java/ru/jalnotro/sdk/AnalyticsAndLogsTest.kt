package ru.jalnotro.sdk

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import ru.jalnotro.sdk.JalnotroStandIns.Companion.await

@RunWith(RobolectricTestRunner::class)
class AnalyticsAndLogsTest {

    private val standIns = JalnotroStandIns()

    @After
    fun tearDown() = standIns.close()

    @Test
    fun sdkEventsReachTheServer() {
        standIns.initSdk()
        // The products call adds the request_market_products event; sdk_init must come from init
        // itself.
        standIns.requestClient().getOrThrow().getMarketProductsSync(ru.jalnotro.sdk.model.MarketProductsFilter())

        val init = await { standIns.server.analyticsEvents.firstOrNull { it.get("actionName").asString == "sdk_init" } }
        assertEquals("0.8.0", init.get("sdkVersion").asString)
        assertEquals(standIns.app.packageName, init.get("packageName").asString)
        val request = await {
            standIns.server.analyticsEvents.firstOrNull { it.get("actionName").asString == "request_market_products" }
        }
        assertEquals("user-1", request.get("userId").asString)
        // Logs are off as the channel sets them for a release build.
        assertTrue(ShadowLog.getLogsForTag("JalnoTro SDK").isEmpty())
    }

    @Test
    fun logsAreWrittenWhenOn() {
        standIns.initSdk(withLogs = true)

        // Only the client request runs; its authorization must log "Authorization success" under
        // the SDK's tag.
        standIns.requestClient().getOrThrow()

        assertTrue(ShadowLog.getLogsForTag("JalnoTro SDK").any { it.msg == "Authorization success" })
    }
}
