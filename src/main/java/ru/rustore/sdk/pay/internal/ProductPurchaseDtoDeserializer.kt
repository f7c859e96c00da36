package ru.rustore.sdk.pay.internal

/**
 * Reads the text of a product purchase answer's body (ResponseCodeMapper passes it the body).
 */
internal class ProductPurchaseDtoDeserializer {
    fun deserialize(body: String): JsonFieldReader.ResponseText = JsonFieldReader.ResponseText(body)
}
