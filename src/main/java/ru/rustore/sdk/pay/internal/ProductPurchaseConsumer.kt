/*
 * Saves each purchase it receives into the repository store, replacing any earlier one.
 */
package ru.rustore.sdk.pay.internal

internal class ProductPurchaseConsumer(
    private val viewModel: Repository
) : (ProductPurchase) -> Unit {

    override fun invoke(productPurchase: ProductPurchase) {
        viewModel.store.productPurchase = productPurchase
    }
}
