package ru.rustore.sdk.pay.internal

import org.json.JSONObject

/**
 * Возвращает null, если поля нет или оно содержит json `null` значение.
 * Иначе возвращает значение поля в виде строки.
 */
fun JSONObject.optNullableString(key: String) = if (isNull(key)) null else optString(key)
