package ru.rustore.sdk.pay.internal

/** What the discount request asks of the bonuses. */
internal enum class BonusOperationType { WITHDRAWAL, ACCRUAL }
