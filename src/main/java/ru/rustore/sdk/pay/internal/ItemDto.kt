package ru.rustore.sdk.pay.internal

import org.json.JSONObject

/**
 * One purchase of a purchase list answer, as PurchaseMapper2 reads it.
 */
internal typealias ItemDto = JSONObject
