package ru.rustore.sdk.pay.internal

/** A payment method as a list shows it: the built [PaymentItem]. */
internal typealias PaymentMethodItem = PaymentItem
