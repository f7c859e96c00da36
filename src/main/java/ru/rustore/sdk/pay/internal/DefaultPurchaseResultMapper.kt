package ru.rustore.sdk.pay.internal

import org.json.JSONObject

/**
 * Turns the created purchase's JSON into its DTO, branding from the `whiteLabelEnabled` flag.
 */
internal class DefaultPurchaseResultMapper(
    private val networkDataSource: HttpClientDeserializerPair,
) : (JSONObject) -> ProductPurchaseDto {

    override fun invoke(json: JSONObject): ProductPurchaseDto = ProductPurchaseDto(
        purchase = PurchaseMapper(json),
        branding = ProductPurchaseDto.Branding(networkDataSource.deserializer.read(json, "whiteLabelEnabled").toBoolean()),
    )
}
