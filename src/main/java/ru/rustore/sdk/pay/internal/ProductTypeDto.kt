package ru.rustore.sdk.pay.internal

/**
 * A purchase's product type and its status as the answer names them.
 */
internal data class ProductTypeDto(val type: String, val value: String)
