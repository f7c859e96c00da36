/*
 * Grants permits from a bucket that holds up to limit and refills one permit every period/limit
 * milliseconds, keeping its count and window start in SharedPreferences under keys prefixed by
 * name. The constructor loads the saved state, and each tryAcquire first refills, then spends and
 * saves.
 */
package com.tencent.tddiag.proguard

import android.content.Context
import android.content.SharedPreferences
import com.tencent.tddiag.util.LogUtil
import java.util.concurrent.TimeUnit

/**
 * 配额管理器，采用 Leaky Bucket 算法
 */
internal class RateLimiter(context: Context, private val name: String, private val limit: Long,
    period: Long, timeUnit: TimeUnit) {
    private val periodMillis: Long = timeUnit.toMillis(period)
    /**
     * Example: limit 10 over one hour gives 360000 ms per permit.
     */
    private val permitIntervalMillis: Double = periodMillis / limit.toDouble()
    private val prefs: SharedPreferences = context.getSharedPreferences("tddiag_rate_limiter", Context.MODE_PRIVATE)

    private var permits: Long = 0
    private var windowStart: Long = 0

    init {
        check(limit > 0) { "expect limit > 0, but $limit" }
        check(period > 0) { "expect period > 0, but $period" }

        loadState()

        LogUtil.d("tddiag.limit", "RateLimiter $name permits=$permits time=$windowStart")
    }

    private fun loadState() {
        try {
            val sign = prefs.getString("${name}_sign", null)

            // 引入 sign 用来保证强制使用默认值
            if ("$limit/$periodMillis" == sign) {
                // State saved under another limit or period is ignored; windowStart then stays 0,
                // so the first tryAcquire sees an expired window and refills to full.
                permits = minOf(prefs.getLong("${name}_permits", 0), limit)
                windowStart = prefs.getLong("${name}_time", 0)
            }
        } catch (e: ClassCastException) {
            // do nothing, use default values
            permits = 0
            windowStart = 0
        }
    }

    fun tryAcquire(amount: Long = 1, force: Boolean = false): Boolean {
        val now = System.currentTimeMillis()
        val windowEnd = windowStart + periodMillis
        if (windowStart > now || windowEnd <= now) {
            permits = limit
            windowStart = now
        } else {
            // Example: with permits 3 and 720000 ms elapsed at 360000 ms per permit, this gives 2,
            // so permits become 5 and windowStart advances exactly 720000 ms, keeping any leftover
            // fraction.
            val addPermits = ((now - windowStart) / permitIntervalMillis).toLong()
            if (permits + addPermits < limit) {
                if (addPermits >= 1) {
                    permits += addPermits
                    windowStart += (addPermits * permitIntervalMillis).toLong()
                }
            } else {
                permits = limit
                windowStart = now
            }
        }

        // force spends even without enough permits, so permits can go negative and later refills
        // must first cover that debt.
        if (!force && permits < amount) {
            return false
        }

        permits -= amount
        prefs.edit()
            .putString("${name}_sign", "$limit/$periodMillis")
            .putLong("${name}_permits", permits)
            .putLong("${name}_time", windowStart)
            .apply()
        return true
    }
}
