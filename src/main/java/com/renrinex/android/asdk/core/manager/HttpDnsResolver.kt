/*
 * An OkHttp Dns that resolves hostnames through MSDKDnsResolver and keeps per-host results in
 * NetManager's shared maps. One fixed host goes straight to the system resolver. Any other host
 * reuses its cached address list when that list is non-empty and under nine minutes old. Otherwise
 * the entry is cleared, MSDKDnsResolver is queried, and its semicolon-separated reply is parsed
 * into addresses that are stored with a fresh timestamp. When the query yields null or no usable
 * address, RainbowConfig's base_ip is returned, or a fixed address when base_ip is empty.
 */
package com.renrinex.android.asdk.core.manager

import com.tencent.msdk.dns.MSDKDnsResolver
import com.renrinex.android.asdk.core.rainbow.RainbowConfig
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

class HttpDnsResolver : Dns {
    /**
     * Locking serializes lookups on this instance, so one lookup's read, check, reset and fill of
     * the shared maps is not interleaved with another lookup through the same resolver.
     */
    @Synchronized
    override fun lookup(hostname: String): List<InetAddress> {
        val logger = NetManager.logger
        if ("gateway.example" == hostname) {
            logger.info("httpDNS-ip--main--start--:$hostname, just return")
            return Dns.SYSTEM.lookup(hostname)
        }
        logger.info("httpDNS-ip--back--start--:$hostname")
        // 每个主机上次解析完成的时间
        val requestTimes = NetManager.pendingRequests
        // A host that was never stamped gets 0, so the current time minus 0 far exceeds 540000 ms
        // and the cache is skipped.
        val startTime = requestTimes[hostname] ?: 0L

        // 从缓存中检查之前的响应
        val cachedResponses = NetManager.completedRequests
        val cachedAddresses = cachedResponses[hostname]

        // 检查缓存是否可用且未过期（不超过 9 分钟）
        if (!cachedAddresses.isNullOrEmpty() && (System.currentTimeMillis() - startTime) <= 9 * 60000 ) {
            logger.info("httpDNS-ip---use--cache----:$hostname, new_dns_ip:${cachedAddresses.first()}")
            return cachedResponses[hostname] ?: emptyList() // 返回缓存的地址
        } else {
            // 如果缓存不可用，则初始化新的响应
            cachedResponses[hostname] = mutableListOf() // 初始化响应列表
        }

        val addrByName = MSDKDnsResolver.getInstance().getAddrByName(hostname)
        logger.info("httpDNS-ip---host--MSDKDnsResolver--get--:$addrByName")

        if (addrByName == null) {
            val base_ip=RainbowConfig.getConfig("base_ip")
            return if (!base_ip.isNullOrEmpty())
            {
                listOf(InetAddress.getByName(base_ip))
            }else
            {
                listOf(InetAddress.getByName("203.0.113.10"))
            }
        }

        // 按分号拆分，去掉末尾的空项
        val ips = addrByName.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (ips.isEmpty()) {
            return emptyList()
        }
        // For a reply such as "A;0;", the split gives ["A","0"]; the "0" entry is skipped, and
        // entries that fail to parse are only logged.
        for (ip in ips) {
            if ("0" != ip) {
                try {
                    logger.info("httpDNS-ip---host--start--:$hostname, new_dns_ip:$ip")

                    InetAddress.getByName(ip)?.let { address->
                        cachedResponses[hostname]?.add(address) // 添加到响应列表
                        logger.info("httpDNS-ip---host--end--:$hostname, new_dns_ip:$address")
                    }
                } catch (e: UnknownHostException) {
                    logger.info("httpDNS-ip---host--end-2-:$hostname, UnknownHost:$e")
                }
            }
        }
        try {
            logger.info("host:$hostname, httpDNS-ip--size:${cachedResponses[hostname]?.size}")

            // The stamp is set even when no address was parsed, which leaves an empty cached list
            // that the next lookup treats as a miss.
            requestTimes[hostname] = System.currentTimeMillis()
            // 检查响应数量，没有解析到地址时使用 base_ip
            if (!(cachedResponses[hostname]?.isNotEmpty() == true && cachedResponses[hostname]?.size != 0)) {
                val base_ip=RainbowConfig.getConfig("base_ip")
                return if (!base_ip.isNullOrEmpty())
                {
                    listOf(InetAddress.getByName(base_ip))
                }else
                {
                    listOf(InetAddress.getByName("203.0.113.10"))
                }
            }

            return cachedResponses[hostname] ?: emptyList() // 返回响应列表
        } catch (e: Throwable) {
            e.printStackTrace() // 打印错误栈
            return emptyList() // 返回空列表
        }
    }
}
