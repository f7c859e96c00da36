package ru.rustore.sdk.pay.internal

/** The kind of purchase an error or analytics event is about: the built [PaymentSource]. */
internal typealias ErrorSource = PaymentSource
