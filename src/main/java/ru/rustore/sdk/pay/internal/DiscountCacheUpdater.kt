package ru.rustore.sdk.pay.internal

/** Keeps the discount the server answered as the purchase's current one. */
internal class DiscountCacheUpdater(
    private val repository: DiscountRepository,
) : (Discount) -> Unit {
    override fun invoke(discount: Discount) {
        repository.discount.value = discount
    }
}
