package ru.rustore.sdk.pay.internal

internal sealed interface PaymentEvents {
    /** The payment goes on at a page outside the app. */
    object RedirectRequested : PaymentEvents
}
