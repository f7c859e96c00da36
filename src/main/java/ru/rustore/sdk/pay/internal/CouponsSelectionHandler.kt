package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.single.Single

/**
 * The client DeserializingHttpClient holds; its mapper sends a request to the host it is given, as CouponSelectionMapper passes the pair CatalogRequestMapper makes.
 */
internal class CouponsSelectionHandler(val mapper: Mapper) {
    class Mapper(private val sessionManager: SessionManager) {
        fun map(host: String, request: PaymentRequest): Single<NetworkResponse> = sessionManager.request(request, host)
    }
}
