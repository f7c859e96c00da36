package ru.rustore.sdk.pay.internal

/** The payment-methods answer as read: the methods, and the discount when the server sends one. */
internal typealias PaymentExtrasDto = PaymentExtrasResponseDto
