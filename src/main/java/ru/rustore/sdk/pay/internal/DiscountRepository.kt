package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.subject.MutableStateSubject

/** The purchase's discount as the server last computed it, and the way to ask for it. */
internal class DiscountRepository(
    val remoteDataSource: DiscountRemoteDataSource,
    val mapper: CouponsBonusesMapper,
) {
    val discount = MutableStateSubject<Discount?>(null)
}
