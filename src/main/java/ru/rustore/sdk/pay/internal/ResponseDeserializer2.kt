package ru.rustore.sdk.pay.internal

/**
 * The field reader under the name the purchase client pair holds it by.
 */
internal typealias ResponseDeserializer2 = JsonFieldReader
