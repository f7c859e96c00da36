package ru.rustore.sdk.pay.internal

/** Takes the payment method of the list row the user tapped. */
internal typealias ItemClickCallback = (PaymentMethod) -> Unit
