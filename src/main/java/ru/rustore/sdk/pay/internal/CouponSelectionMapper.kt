/*
 * Splits an id and catalog request pair and passes both to the delegate's mapper, returning
 * whatever that mapper gives back.
 */
package ru.rustore.sdk.pay.internal

internal class CouponSelectionMapper(
    private val delegate: CouponsSelectionHandler
) : Function1<Pair<String, PaymentRequest.CatalogRequest>, Any?> {
    override fun invoke(pair: Pair<String, PaymentRequest.CatalogRequest>): Any? {
        val (id, request) = pair
        return delegate.mapper.map(id, request)
    }
}
