package ru.rustore.sdk.pay.internal

/** Why bonuses can't be withdrawn or accrued: the server's reason names. */
internal enum class BonusesLockReason
