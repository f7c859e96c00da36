package ru.rustore.sdk.pay.internal

/** Why bonuses can't be withdrawn or accrued, by the server's name for it. */
internal enum class BonusesLockReason { COUPON_SELECTED, PURCHASE_NOT_ELIGIBLE }
