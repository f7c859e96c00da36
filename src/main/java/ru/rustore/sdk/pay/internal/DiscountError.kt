package ru.rustore.sdk.pay.internal

/** An event of the coupon screen about a discount request it did not make or that failed. */
internal sealed interface DiscountError
