/*
 * Intercepts the Beacon SDK's JCE report requests, filters the events they carry and posts them to
 * a host chosen by HostManager. request(entity) hands each entity to sendEntity, which parses the
 * content into a RequestPackageV2, drops events by the key and sampling rules that loadConfig
 * builds from shared preferences, re-packs the rest and sends them through doRequest. doRequest
 * retries recursively, reporting the error and switching host after each failure. When sendEntity
 * returns null (no content, no event left, or reportType "0"), the callback still gets a
 * ResponsePackageV2 built from ResponseTemplate, so the SDK sees a reply without any network call.
 * The companion's static state is filled by init and can be rebuilt by calling loadConfig again.
 */
package com.renrinex.android.asdk.core.report.beacon

import android.text.TextUtils
import com.tencent.beacon.base.net.BResponse
import com.tencent.beacon.base.net.adapter.AbstractNetAdapter
import com.tencent.beacon.base.net.call.Callback
import com.tencent.beacon.base.net.call.JceRequestEntity
import com.tencent.beacon.base.net.call.e_2
import com.tencent.beacon.base.net.d_2
import com.tencent.beacon.e.b_2
import com.tencent.beacon.e.g_2
import com.tencent.beacon.pack.EventRecordV2
import com.tencent.beacon.pack.RequestPackageV2
import com.tencent.beacon.pack.ResponsePackageV2
import com.tencent.beacon.pack.a_2
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LogUtil2
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.HostManager
import com.renrinex.android.asdk.core.report.datong.DTReportApi
import com.renrinex.android.asdk.core.report.datong.DTReporter
import com.renrinex.android.asdk.core.utils.SpUtils
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.Collections

class BeaconHttpAdapter : AbstractNetAdapter() {
    /**
     * The e_2 overload has an empty body, so requests arriving through it get neither onResponse
     * nor onFailure.
     */
    override fun request(requestData: e_2, callback: Callback) {

    }

    override fun request(entity: JceRequestEntity?, callback: Callback) {
        // A null entity returns without invoking the callback at all.
        if (entity == null) {
            logger.debug("requestInner return, entity == null")
            return
        }
        try {
            var response: BResponse? = null
            // reportType "0" skips sending, so response stays null and the template reply below is
            // used; any other value, including the default "2", goes through sendEntity.
            when (reportType) {
                "0" -> {
                    logger.debug("requestInner return, type = REPORT_BEACON_TYPE_NONE")
                }
                else -> {
                    response = sendEntity(entity)
                }
            }
            logger.debug("requestInner response = $response, type = ${reportType}")
            // logBatch parses the original, unfiltered content, so the logged batch size can be
            // larger than the number of events actually sent.
            logBatch(entity.content)
            // A non-null response already had its body replaced inside sendEntity, so it is passed
            // on as is.
            if (response != null) {
                callback.onResponse(response.body)
            } else {
                // answer with the template response stamped with the local time
                val resp = ResponseTemplate.bytes
                // The template goes through the same b_2.a call used on outgoing content, with
                // config.a() as an extra argument when b_2.a().j() is true, before
                // ResponsePackageV2 reads it.
                val config = g_2.b()
                val data = if (b_2.a().j()) {
                    com.tencent.beacon.base.util.b_2.a(resp, 2, 3, config.a())
                } else {
                    com.tencent.beacon.base.util.b_2.a(resp, 2)
                }
                val responsePackage = ResponsePackageV2()
                responsePackage.readFrom(a_2(data))
                responsePackage.serverTime = System.currentTimeMillis()
                val sender = com.tencent.beacon.pack.b_2()
                responsePackage.writeTo(sender)
                var body = sender.b()
                // The rewritten package gets the matching b_2.b call, which is skipped when
                // g_2.b() returns null.
                val config2 = g_2.b()
                if (config2 != null) {
                    body = if (b_2.a().j()) {
                        com.tencent.beacon.base.util.b_2.b(body, 2, 3, config2.a())
                    } else {
                        com.tencent.beacon.base.util.b_2.b(body, 2)
                    }
                }
                callback.onResponse(body)
            }
        } catch (e: Throwable) {
            // Any throwable, including one thrown by doRequest once no host is left or a
            // JSONException from a non-JSON reply, becomes an onFailure with "499" and -1.
            logger.debug("report error: {}, msg: {}", e.javaClass, e.message)
            callback.onFailure(
                    d_2(
                            "BeaconHttpAdapterLog",
                            "499",
                            -1,
                            "https other error: " + e.message,
                            e
                    )
            )
        }

    }

    companion object {
        /**
         * Set by loadConfig from DTReporter.shouldReport; when true, sendEntity skips the
         * event-code whitelist.
         */
        private var needReportBeacon = false
        private val logger = LoggerFactory.getLogger("BeaconHttpAdapterLog")
        /**
         * Used when logReportSampleBeacon is missing or not a number, and always passed as the
         * second argument of shouldReport.
         */
        private const val defaultSampleBeacon = 100L
        private const val defaultSampleBeaconValue = defaultSampleBeacon
        /**
         * Semicolon-separated event codes, split into needReportKeys by loadConfig; overwritten
         * only by a non-empty preference.
         */
        private var needReportKey = "first_open"
        /**
         * Semicolon-separated event codes split into needSampleKeys; these are the events removed
         * when needReportSampleEvent is false.
         */
        private var reportSampleEvents = "AppAdRequest"
        private val needReportKeys = ArrayList<String>()
        private val needSampleKeys = ArrayList<String>()
        /**
         * Fraction scaled by 10000 before shouldReport; for example 0.25 becomes 2500 against
         * 10000.
         */
        private var reportSampleRate: Double = 1.0
        private var needReportSampleEvent = false
        /**
         * "0" disables sending; an empty preference falls back to "2".
         */
        private var reportType = "2"

        /**
         * Returns null when the entity has no content or no event survives filtering; otherwise
         * returns the 200 response from doRequest with its body replaced by a rebuilt
         * ResponsePackageV2.
         */
        fun sendEntity(entity: JceRequestEntity): BResponse? {
            var requestPackageV2: RequestPackageV2? = null
            // The header goes into the entity's own map, which doRequest later copies onto the
            // connection.
            entity.header.put("Content-Type", "application/octet-stream; charset=UTF-8")
            // With null content requestPackageV2 stays null and the method returns null just
            // below.
            entity.content?.run {
                val config = g_2.b()
                var data = if (b_2.a().j()) {
                    com.tencent.beacon.base.util.b_2.a(this, 2, 3, config.a())
                } else {
                    com.tencent.beacon.base.util.b_2.a(this, 2)
                }
                val packageV2 = RequestPackageV2()
                packageV2.readFrom(a_2(data))
                requestPackageV2 = packageV2
            }
            if (requestPackageV2 == null) {
                return null
            }

            // When needReportBeacon is true every event code passes, apart from the sampled codes
            // removed in this block.
            if (needReportBeacon) {
                if (!needReportSampleEvent && !needReportSampleEvent) {
                    val filterEvents = ArrayList<EventRecordV2>()
                    // Filtering builds a new list and then swaps the contents, so the events list
                    // is never modified during its own forEach.
                    requestPackageV2!!.events.forEach eventForEach@{ event ->
                        if (needSampleKeys.contains(event.eventCode)) {
                            return@eventForEach
                        }
                        filterEvents.add(event)
                    }
                    requestPackageV2!!.events.run {
                        clear()
                        addAll(filterEvents)
                    }
                }
            } else {
                // keep only the configured keys and first_open events
                val filterEvents = ArrayList<EventRecordV2>()
                // An event passes when its code is in needReportKeys or starts with "first_open";
                // with the defaults, "first_open_day2" passes while an empty code and
                // "AppAdRequest" are dropped.
                requestPackageV2!!.events.forEach eventForEach@{ event ->
                    if (!needReportKeys.contains(event.eventCode) && ((TextUtils.isEmpty(event.eventCode) ||
                                    !event.eventCode.startsWith("first_open")))
                    ) {
                        return@eventForEach
                    }
                    filterEvents.add(event)
                }
                requestPackageV2!!.events.run {
                    clear()
                    addAll(filterEvents)
                }

                // Sampling runs after the whitelist: on a device where needReportSampleEvent is
                // false, codes in needSampleKeys (default "AppAdRequest") are removed as well.
                if (!needReportSampleEvent) {
                    val filterSampleEvents = ArrayList<EventRecordV2>()
                    requestPackageV2!!.events.forEach eventForEach@{ event ->
                        if (needSampleKeys.contains(event.eventCode)) {
                            return@eventForEach
                        }
                        filterSampleEvents.add(event)
                    }
                    requestPackageV2!!.events.run {
                        clear()
                        addAll(filterSampleEvents)
                    }
                }
            }

            // Returning null makes request() use the template reply, so a fully filtered batch is
            // acknowledged without contacting any host.
            if (requestPackageV2!!.events.isNullOrEmpty()) {
                return null
            }
            val packer = com.tencent.beacon.pack.b_2()
            requestPackageV2!!.writeTo(packer)
            var payload = packer.b()
            val requestConfig = g_2.b()
            if (requestConfig != null) {
                payload = if (b_2.a().j()) {
                    com.tencent.beacon.base.util.b_2.b(payload, 2, 3, requestConfig.a())
                } else {
                    com.tencent.beacon.base.util.b_2.b(payload, 2)
                }
            }
            // retryIndex starts at 1, so only the first attempt passes true to resolveHost.
            return doRequest(entity.header, payload, null, 1)
                    .apply {
                        // The server body is parsed as JSON and only serverTime is taken from it,
                        // falling back to local time when the key is absent.
                        val responseData = JSONObject(String(this.body, Charset.defaultCharset()))
                        val resp = ResponseTemplate.bytes
                        val config = g_2.b()

                        val data = if (b_2.a().j()) {
                            com.tencent.beacon.base.util.b_2.a(resp, 2, 3, config.a())
                        } else {
                            com.tencent.beacon.base.util.b_2.a(resp, 2)
                        }
                        val responsePackage = ResponsePackageV2()
                        responsePackage.readFrom(a_2(data))
                        responsePackage.serverTime =
                                responseData.optLong(
                                        "serverTime",
                                        System.currentTimeMillis()
                                )
                        val sender = com.tencent.beacon.pack.b_2()
                        responsePackage.writeTo(sender)
                        var body = sender.b()
                        val config2 = g_2.b()
                        if (config2 != null) {
                            body = if (b_2.a().j()) {
                                com.tencent.beacon.base.util.b_2.b(body, 2, 3, config2.a())
                            } else {
                                com.tencent.beacon.base.util.b_2.b(body, 2)
                            }
                        }
                        // This replaced body is what request() hands to onResponse.
                        this.body = body
                    }
        }


        /**
         * Each failure, whether a non-200 status or a throwable, reports the error through
         * DTReportApi, calls HostManager.switchHost and recurses with retryIndex + 1 and that
         * failure as error. The recursion stops with a 200 response or when resolveHost returns an
         * empty host, at which point the last error is thrown.
         */
        private fun doRequest(
                headers: Map<String, String>,
                payload: ByteArray?,
                error: Throwable?,
                retryIndex: Int
        ): BResponse {
            val baseUrl = HostManager.resolveHost(
                    retryIndex == 1,
                    "report"
            )
            logger.debug("doRequest url: {}, retry: {}", baseUrl, retryIndex)
            // An empty host ends the retries; the failure passed in from the previous attempt is
            // thrown to the caller.
            if (TextUtils.isEmpty(baseUrl)) {
                throw error!!
            }
            var openedConnection: HttpURLConnection? = null
            try {
                val connection =
                        openConnection2(
                                "$baseUrl/app/report",
                                headers
                        )
                openedConnection = connection
                // Redirects are not followed, so a 3xx status takes the non-200 path and triggers
                // a host switch.
                connection.instanceFollowRedirects = false
                connection.connect()
                // The body is written only for a non-null payload, and use closes the output
                // stream afterwards.
                connection.outputStream?.takeIf {
                    payload != null
                }?.use {
                    it.write(payload!!)
                }
                val code = connection.responseCode
                val msg = connection.responseMessage
                if (code == 200) {
                    return BResponse(
                            connection.headerFields,
                            code,
                            msg,
                            connection.inputStream.readStream()
                    )
                } else {
                    logger.debug("net error. code: $code message: $msg")
                    // The error stream is closed and the connection dropped before retrying, so
                    // the recursive call opens a fresh connection.
                    runCatching { connection.errorStream?.close() }
                    connection.disconnect()
                    val throwable = IOException("BeaconHttpAdapter code: $code msg: $msg")
                    logger.debug("--------------------")

                    DTReportApi.reportNetError(
                            baseUrl,
                            "report",
                            throwable
                    )

                    // switchHost gets the failed host and attempt index, so the following
                    // resolveHost(false, "report") can return a different host.
                    HostManager.switchHost(
                            retryIndex,
                            baseUrl,
                            "report"
                    )
                    logger.debug(
                            "上报开始重试: {}, {}",
                            HostManager.resolveHost(
                                    false,
                                    "report"
                            ),
                            retryIndex + 1
                    )
                    return doRequest(
                            headers,
                            payload,
                            throwable,
                            retryIndex + 1
                    )
                }
            } catch (e: Throwable) {
                // Because the recursive call in the non-200 branch sits inside this try, an
                // exception thrown by that nested call is caught here too and starts another
                // attempt with retryIndex + 1.
                openedConnection?.disconnect()
                logger.debug("--------------------")

                DTReportApi.reportNetError(baseUrl, "report", e)

                HostManager.switchHost(
                        retryIndex,
                        baseUrl,
                        "report"
                )
                logger.debug(
                        "上报开始重试: {}, {}",
                        HostManager.resolveHost(
                                false,
                                "report"
                        ),
                        retryIndex + 1
                )
                return doRequest(
                        headers,
                        payload,
                        e,
                        retryIndex + 1
                )
            }

        }

        /**
         * Builds a POST with a 30 s connect and 10 s read timeout, copying every entity header
         * onto the request.
         */
        private fun openConnection2(url: String, headers: Map<String, String>): HttpURLConnection {
            val connection = URL(url).openConnection() as HttpURLConnection

            connection.connectTimeout = 30000
            connection.readTimeout = 1000 * 10
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.doInput = true

            headers.forEach {
                connection.setRequestProperty(it.key, it.value)
            }

            return connection
        }

        /**
         * Runs on first use of the companion; it sets reportType, and loadConfig then reads the
         * same preference again.
         */
        init {
            var typeByConfig: String? =
                    SpUtils.getSpString(ASDKManager.app, "report_beacon_type")
            if (TextUtils.isEmpty(typeByConfig)) {
                typeByConfig = "2"
            }
            reportType = typeByConfig!!

            loadConfig()
        }

        /**
         * Rebuilds all filter state from shared preferences under the class lock; sendEntity reads
         * these fields without taking that lock.
         */
        @JvmStatic
        fun loadConfig() {
            synchronized(BeaconHttpAdapter::class.java) {
                val logReportSampleBeaconConfig = SpUtils.getSpString(ASDKManager.app, "logReportSampleBeacon")
                LogUtil2.debug("DTReportLog", "needReport key logReportSampleBeacon, config:${logReportSampleBeaconConfig}")
                var reportSampleBeacon = defaultSampleBeacon
                try {
                    if (!TextUtils.isEmpty(logReportSampleBeaconConfig)) {
                        // A value that is not a number logs a warning and keeps the default of
                        // 100.
                        reportSampleBeacon = logReportSampleBeaconConfig!!.toLong()
                    }
                } catch (e: Exception) {
                    LogUtil2.logger.warn(e.message, e)
                }
                needReportBeacon = DTReporter.shouldReport(
                        reportSampleBeacon,
                        defaultSampleBeaconValue
                )

                reportType = SpUtils.getSpString(ASDKManager.app, "report_beacon_type").let {
                    if (TextUtils.isEmpty(it)) {
                        "2"
                    } else {
                        it
                    }!!
                }

                val s = SpUtils.getSpString(ASDKManager.app, "needReportKey")
                //needReportKey
                if (!TextUtils.isEmpty(s)) {
                    needReportKey = s!!
                }

                needReportKeys.clear()
                // dropLastWhile removes empty entries only at the end, so "a;b;" gives [a, b]
                // while "a;;b" keeps an empty entry in the middle.
                Collections.addAll(needReportKeys, *needReportKey.split(";").dropLastWhile { it.isEmpty() }.toTypedArray())

                val sampleKeys = SpUtils.getSpString(ASDKManager.app, "reportSampleEvents")
                if (!TextUtils.isEmpty(sampleKeys)) {
                    reportSampleEvents = sampleKeys!!
                }
                needSampleKeys.clear()
                Collections.addAll(needSampleKeys, *reportSampleEvents.split(";").dropLastWhile { it.isEmpty() }.toTypedArray())

                val reportSampleRateByConfig =
                        SpUtils.getSpString(ASDKManager.app, "reportSampleRate")

                if (!TextUtils.isEmpty(reportSampleRateByConfig)) {
                    try {
                        // A value that is not a number is ignored, keeping the previous rate,
                        // which starts at 1.0.
                        reportSampleRate = reportSampleRateByConfig!!.toDouble()
                    } catch (e: NumberFormatException) {
                    }
                }
                // With the default rate 1.0 this passes 10000 against 10000.
                needReportSampleEvent = DTReporter.shouldReport(
                        (10000 * reportSampleRate).toLong(),
                        10000
                )

                logger.debug(
                        "reportType:$reportType, needReportBeacon:$needReportBeacon, needReportKey:${needReportKeys.toString()}, needSampleKeys:${needSampleKeys.toString()}, needReportSampleEvent:$needReportSampleEvent"
                )
            }
        }

        /**
         * Debug-logs the batch size and each event's code and source IP; null data logs a size of
         * null and nothing else.
         */
        fun logBatch(data: ByteArray?) {
            val reqV2 = data?.let {
                val config = g_2.b()
                val bytes = if (b_2.a().j()) {
                    com.tencent.beacon.base.util.b_2.a(data, 2, 3, config.a())
                } else {
                    com.tencent.beacon.base.util.b_2.a(data, 2)
                }
                RequestPackageV2()
                        .apply { readFrom(a_2(bytes)) }
            }
            logger.debug("report batch size: ${reqV2?.events?.size}")
            reqV2?.events?.forEach {
                logger.debug("event code: ${it.eventCode}, ip: ${it.srcIp}")
            }
        }

        /**
         * Copies the stream in 2048-byte chunks until read returns -1; use closes both streams
         * even when reading fails.
         */
        private fun InputStream.readStream(): ByteArray = use { input ->
            ByteArrayOutputStream().use { output ->
                val buffer = ByteArray(2048)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) {
                        break
                    }
                    output.write(buffer, 0, read)
                }
                output.flush()
                output.toByteArray()
            }
        }

    }
}
