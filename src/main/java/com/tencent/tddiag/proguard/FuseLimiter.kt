/*
 * Keeps a persisted count of recent events for one key, so the count survives process restarts.
 * Each non-reset update adds one event, but only after clearing the count once a full cool-down
 * has passed since the last event. A reset update sets the count to zero. Counts are stored with a
 * signature of the limit and the cool-down, and a change in either discards the stored values.
 */
package com.tencent.tddiag.proguard

import android.content.Context
import android.content.SharedPreferences
import com.tencent.tddiag.util.LogUtil
import java.util.concurrent.TimeUnit

class FuseLimiter(context: Context, private val key: String, private val bottomLine: Int, coolDown: Long, timeUnit: TimeUnit) {

    private var events = 0
    private var lastEventTime = 0L

    init {
        check(bottomLine > 0) { "expect bottomLine > 0, but $bottomLine" }
        check(coolDown > 0) { "expect coolDown > 0, but $coolDown" }
    }

    /**
     * The cool-down is stored in milliseconds, so it can be compared directly with
     * System.currentTimeMillis().
     */
    private val coolDownMillis: Long = timeUnit.toMillis(coolDown)

    private val prefs: SharedPreferences = context.getSharedPreferences("tddiag_fuse_limiter", Context.MODE_PRIVATE)

    /**
     * This second init block must stay below coolDownMillis and prefs, because load() reads both
     * and Kotlin runs property initializers and init blocks in order.
     */
    init {
        load()
        LogUtil.d("tddiag.limit", "FuseLimiter $key events=$events time=$lastEventTime")
    }

    private fun load() {
        try {
            // For example, bottomLine 5 and a 10-minute cool-down give "5/600000". If the stored
            // signature differs, or a stored value has the wrong type, the count starts from zero.
            val sign = "$bottomLine/$coolDownMillis"
            if (sign == prefs.getString("${key}_sign", null)) {
                events = prefs.getInt("${key}_events", 0)
                lastEventTime = prefs.getLong("${key}_time", 0L)
            } else {
                events = 0
                lastEventTime = 0L
            }
        } catch (ce: ClassCastException) {
            events = 0
            lastEventTime = 0L
        }
    }

    /**
     * Clears the count if the cool-down has passed, or if the last event lies in the future, as
     * when the clock moved back. Example: with lastEventTime=1000 and a cool-down of 3600000, a
     * now of 3601000 reaches exp and resets.
     */
    private fun resetIfExpired(now: Long) {
        val exp = lastEventTime + coolDownMillis
        if (lastEventTime > now || exp <= now) {
            events = 0
            lastEventTime = now
        }
    }

    fun update(reset: Boolean) {
        if (reset) {
            // A reset with nothing counted returns early and writes nothing to prefs.
            if (events == 0) {
                return
            }
            events = 0
            lastEventTime = System.currentTimeMillis()
        } else {
            val now = System.currentTimeMillis()
            // With no events there is nothing to expire, and lastEventTime is overwritten just
            // below.
            if (events > 0) {
                resetIfExpired(now)
            }
            events++
            lastEventTime = now
        }
        // apply() writes asynchronously; the in-memory fields are already updated.
        prefs.edit()
            .putString("${key}_sign", "$bottomLine/$coolDownMillis")
            .putInt("${key}_events", events)
            .putLong("${key}_time", lastEventTime)
            .apply()
    }
}
