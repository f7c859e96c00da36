/*
 * Turns a network response into response text by deserializing its body with the product purchase
 * deserializer.
 */
package ru.rustore.sdk.pay.internal

internal class ResponseCodeMapper(
    private val processor: PurchaseApiDependencies2
) : Function1<NetworkResponse, JsonFieldReader.ResponseText> {
    override operator fun invoke(p1: NetworkResponse): JsonFieldReader.ResponseText =
        processor.productPurchaseDtoDeserializer.deserialize(p1.body)
}
