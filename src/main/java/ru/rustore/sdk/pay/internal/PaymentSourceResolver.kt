package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.ProductType

internal object PaymentSourceResolver {
    fun resolve(productType: ProductType): PaymentSource = when (productType) {
        ProductType.SUBSCRIPTION -> PaymentSource.SUBSCRIPTION
        ProductType.CONSUMABLE_PRODUCT, ProductType.NON_CONSUMABLE_PRODUCT -> PaymentSource.PRODUCT
    }

    fun resolveMethodType(method: PaymentMethod): String = method.type
}
