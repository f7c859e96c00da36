/*
 * Adapts the owning Repository's mapper into a function from ProductPurchaseDto to Purchase.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Purchase

internal class DtoMapperLambda(private val owner: Repository) :
    Function1<ProductPurchaseDto, Purchase> {

    override fun invoke(dto: ProductPurchaseDto): Purchase =
        owner.mapper.map(dto)
}
