package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.RuStorePaymentException

internal object PaymentSourceResolver {
    fun resolve(productType: ProductType): PaymentSource = when (productType) {
        ProductType.SUBSCRIPTION -> PaymentSource.SUBSCRIPTION
        ProductType.CONSUMABLE_PRODUCT, ProductType.NON_CONSUMABLE_PRODUCT -> PaymentSource.PRODUCT
    }

    fun resolveMethodType(method: PaymentMethod): String = method.type

    /** The kind of a failure for analytics: the SDK's own exception's name, none for any other. */
    fun resolveErrorType(error: Throwable): String? = (error as? RuStorePaymentException)?.javaClass?.simpleName
}
