/*
 * Wraps an OkHttp call so that a transport failure or a non-200 status is handed, with all the
 * original request parameters, to NetManager.scheduleRetry. A 200 response is timed and forwarded
 * instead. On that success path an api_cost event is reported, whose cost_time is the milliseconds
 * elapsed since startTime, and then the response goes to the listener.
 */
package com.renrinex.android.asdk.core.manager

import android.app.Application
import com.renrinex.android.asdk.core.net.ApiCallback
import com.renrinex.android.asdk.core.report.ReportEvents
import com.renrinex.android.asdk.core.report.datong.DTReportApi
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class RetryCallback(private val retryType: Int, private val apiName: String, private val method: String, private val application: Application, private val url: String, private val listener: ApiCallback, private val startTime: Long) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        NetManager.logger.debug("need try, occur onFailure: ${e.message}")
        NetManager.scheduleRetry(retryType, apiName, method, application, url, listener, e)
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            if (response.code != 200) {
                NetManager.logger.debug("need try, code: ${response.code}, msg: ${response.message}")
                // The non-200 response is not passed on, so it is closed here before a retry is
                // scheduled.
                response.close()
                NetManager.scheduleRetry(
                    retryType, apiName, method, application, url, listener,
                    IOException("$method error, code: ${response.code} msg: ${response.message}")
                )
            } else {
                val mode = ReportEvents.sessionMode
                val costTime = System.currentTimeMillis() - startTime
                DTReportApi.reportEventAsync("api_cost", mapOf("method" to method, "cost_time" to costTime))
                NetManager.logger.debug("$method $apiName available. code: ${response.code}")
                listener.onResponse(call, response)
            }
        } catch (e: Throwable) {
            // Any exception from reporting or from the listener ends as one IOException, built
            // from the response code and message, given to listener.onFailure.
            e.printStackTrace()
            listener.onFailure(IOException("$method error, code: ${response.code} msg: ${response.message}"))
        }
    }
}
