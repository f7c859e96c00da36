package ru.rustore.sdk.pay.internal

import org.json.JSONObject

/**
 * Reads the store path's answer with the store session provider's response mapper.
 */
internal class StoreSessionMapper(
    responseMapper: SessionResultMapper,
) : (JSONObject) -> PaymentSession by responseMapper
