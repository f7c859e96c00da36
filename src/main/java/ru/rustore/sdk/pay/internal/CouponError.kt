package ru.rustore.sdk.pay.internal

/** A coupon or bonuses selection the server refused or the screen's lock held back; each has its snackbar. */
internal sealed interface CouponError : DiscountError

internal object CouponSelectionError : CouponError
internal object CouponUnselectError : CouponError
internal object CouponSelectLockedError : CouponError
internal object CouponUnselectLockedError : CouponError
internal object BonusSelectionError : CouponError
internal object BonusUnselectError : CouponError
internal object BonusSelectLockedError : CouponError
internal object BonusUnselectLockedError : CouponError
