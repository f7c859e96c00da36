/*
 * Logs each login event and its parameters at debug level, then passes them to DTReportApi for
 * asynchronous reporting.
 */
package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.report.datong.DTReportApi

object LoginReporter {
    val logger = LoggerFactory.getLogger("loginLog|LoginReportLog")

    fun report(event: String, params: Map<String, *>) {
        logger.debug("登录上报: [${event}], ${params}")
        DTReportApi.reportEventAsync(event, params)
    }
}
