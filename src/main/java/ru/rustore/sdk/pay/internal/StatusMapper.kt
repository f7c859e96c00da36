package ru.rustore.sdk.pay.internal

/** Coupon statuses; an unknown one is reported to [errorReporter]. */
internal class StatusMapper(val errorReporter: CrashReporter)
