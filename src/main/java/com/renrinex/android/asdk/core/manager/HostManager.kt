package com.renrinex.android.asdk.core.manager

import com.renrinex.android.asdk.core.log.Logger2
import com.renrinex.android.asdk.core.log.LoggerFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Host lists per request type (init, api, report), seeded from ApiHosts and extended by the init reply.
 * A failing host is switched to the next one of its list.
 */
object HostManager {
    @JvmField
    val logger: Logger2 = LoggerFactory.getLogger("HostManagerLog")

    val initHosts: MutableList<String> = CopyOnWriteArrayList(ApiHosts.asdkHosts)
    val apiHosts: MutableList<String> = CopyOnWriteArrayList(ApiHosts.asdkHostsAlt)
    val reportHosts: MutableList<String> = CopyOnWriteArrayList(ApiHosts.reportHosts)

    private val current = ConcurrentHashMap<String, Int>()

    private fun hostsOf(type: String): List<String> = when (type) {
        "report" -> reportHosts
        "init_asdk" -> initHosts
        else -> apiHosts
    }

    /**
     * Base URL ("https://host") of the type's current host, from the top of its list when first is
     * true; "" when every host of the list has been tried.
     */
    fun resolveHost(first: Boolean, type: String): String {
        if (first) {
            current[type] = 0
        }
        val host = hostsOf(type).getOrNull(current[type] ?: 0) ?: return ""
        return "https://$host"
    }

    @Synchronized
    fun switchHost(retryIndex: Int, baseUrl: String, type: String) {
        if (baseUrl == resolveHost(false, type)) {
            current[type] = (current[type] ?: 0) + 1
            logger.info("switch host of $type after try $retryIndex, from $baseUrl to ${resolveHost(false, type)}")
        }
    }
}
