package ru.rustore.sdk.pay.internal

import org.json.JSONObject

/** The string under [name], or null when it is absent or null. */
internal fun JSONObject.optStringOrNull(name: String): String? = if (isNull(name)) null else getString(name)
