/*
 * Turns the optional "config" object of a JSON reply into a string map. A missing key gives an
 * empty map. Any exception, including a null argument, is reported through the logger's tracer and
 * also gives an empty map.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.ok.tracer.lite.crash.report.TracerCrashReportLite

internal class ConfigParser(
    val logger: CrashReporter
) {
    fun parseConfig(obj: JSONObject?): Map<String, String> =
        try {
            when {
                obj!!.has("config") ->
                {
                    obj.getJSONObject("config").let { configObject ->
                        val config = LinkedHashMap<String, String>()
                        // Values are filled in key iteration order. An exception midway returns an
                        // empty map, never a partial one.
                        configObject.keys().forEach { key ->
                            config[key] = configObject.getString(key)
                        }
                        config.toMap()
                    }
                }
                else -> emptyMap()
            }
        } catch (e: Throwable) {
            logger.tracer.report(e)
            emptyMap()
        }
}
