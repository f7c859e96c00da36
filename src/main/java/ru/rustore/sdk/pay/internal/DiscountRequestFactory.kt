package ru.rustore.sdk.pay.internal

/** Sends discount requests through [client]. */
internal class DiscountRequestFactory(val client: SessionManager)
