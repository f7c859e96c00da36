package ru.rustore.sdk.pay.internal

import java.util.concurrent.atomic.AtomicReference

/**
 * The payment config loaded for the session (none until one is loaded), as AvailabilityChecker reads it.
 */
internal class PaymentRepository(val state: State = State()) {
    class State(val config: Config = Config())
    class Config(val current: AtomicReference<PaymentConfig?> = AtomicReference(null))
}
