/*
 * Holds one shared Json instance and decodes JSON objects of strings into maps.
 */
package com.renrinex.android.asdk.core.utils

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

object JsonUtil {

    @JvmField
    val json = Json {
        configureJson(this)
    }

    private fun configureJson(json: JsonBuilder) {
        json.run {
            // Unknown keys are skipped, and lenient parsing also accepts unquoted strings.
            ignoreUnknownKeys = true
            isLenient = true
        }
    }

    /**
     * A null argument and a JSON literal null both give an empty LinkedHashMap; malformed input
     * throws a serialization exception.
     */
    fun decodeStringMap(jsonString: String?): Map<String, String> {
        return jsonString?.run {
            json.decodeFromString(
                MapSerializer(
                    String.serializer(),
                    String.serializer()
                ).nullable,
                this
            )
        } ?: LinkedHashMap()
    }
}
