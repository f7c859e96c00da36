package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.example.Host
import com.tencent.beacon.pack.EventRecordV2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job B13: the URL watch hooks that LogContentProvider starts report a web page the app opens in the
 * browser (around the process's Instrumentation) and one a WebView loads (around WebViewFactory's provider).
 */
@RunWith(RobolectricTestRunner::class)
class UrlWatchTest {

    /** The first asdk_load_web_url report once the initialised game has run [commands]. */
    private fun loadReport(vararg commands: String): EventRecordV2 {
        val host = Host(out = {})
        host.run("init demo1")
        val from = host.server.reports.size
        commands.forEach { host.run(it) }
        return host.pumpFor { synchronized(host.server.reports) { host.server.reports.drop(from).firstOrNull { it.eventCode == "asdk_load_web_url" } } }
            ?: throw AssertionError("no asdk_load_web_url report in ${host.server.calls}")
    }

    @Test
    fun aPageTheGameOpensInTheBrowserIsReported() {
        val load = loadReport("browse https://news.example/event?id=7")
        assertEquals("https://news.example/event?id=7", load.params["url"])
        assertEquals("false", load.params["isWebView"])
        assertEquals("true", load.params["hasInited"])
    }

    @Test
    fun aPageTheGameLoadsInAWebViewIsReportedUnlessItIsAPartnerPage() {
        val load = loadReport("web https://partner-a.example/event?id=8", "web https://news.example/event?id=8")
        assertEquals("https://news.example/event?id=8", load.params["url"])
        assertEquals("true", load.params["isWebView"])
    }
}
