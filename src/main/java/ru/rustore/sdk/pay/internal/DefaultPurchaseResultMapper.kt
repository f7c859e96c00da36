/*
 * Turns the purchase-creation JSON into a ProductPurchaseDto.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.Url

/**
 * Turns the created purchase's JSON into its DTO, branding from the `whiteLabelEnabled` flag.
 */
internal class DefaultPurchaseResultMapper(
    private val networkDataSource: HttpClientDeserializerPair,
) : (JSONObject) -> ProductPurchaseDto {

    /**
     * Branding is true only when whiteLabelEnabled reads as the text true, in any case. The title
     * falls back to productId, and getString throws if productId is absent too.
     */
    override fun invoke(json: JSONObject): ProductPurchaseDto = ProductPurchaseDto(
        purchase = PurchaseMapper(json),
        branding = ProductPurchaseDto.Branding(networkDataSource.deserializer.read(json, "whiteLabelEnabled").toBoolean()),
        icon = Url(json.optString("imageUrl")),
        title = ProductTitle(json.optString("productTitle", json.getString("productId"))),
    )
}
