package com.renrinex.android.asdk.channel.web

import com.renrinex.android.asdk.core.rainbow.RainbowConfig

/**
 * DOM Storage URL 白名单匹配器
 * 用于判断 URL 是否在需要启用 DOM Storage 的白名单中
 */
object DomStorageUrlMatcher {

    /**
     * 检查给定的字符串是否匹配白名单中的任意一项。
     * 白名单来源：RainbowConfig，key 为 "useWebDomStorageEnabled"，各项以 ';' 分隔
     * 返回 true 表示在白名单内。
     * @param target 待检测的字符串
     * @return true 表示存在匹配的白名单项（基于字符串“开头”匹配，大小写不敏感），否则 false
     */
    @JvmStatic
    fun matchesDomStorageWhitelist(target: String): Boolean {
        val raw = RainbowConfig.getConfig("useWebDomStorageEnabled")
        if (raw.isNullOrBlank()) return false

        val whitelist = raw
            .split(';')
            .map { it.trim() }
            .filter { it.isNotEmpty() }

        if (whitelist.isEmpty()) return false

        return whitelist.any { prefix ->
            target.startsWith(prefix, ignoreCase = true)
        }
    }
}
