package ru.rustore.sdk.pay.internal

/** A pay sheet screen that starts payments: the built [PayFragment]. */
internal typealias PaymentFragment = PayFragment
