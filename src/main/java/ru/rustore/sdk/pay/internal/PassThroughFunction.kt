/*
 * Identity mapper that returns the given authorized config unchanged, as a function value.
 */
package ru.rustore.sdk.pay.internal

internal object PassThroughFunction : (PaymentSession.AuthorizedConfig) -> PaymentSession.AuthorizedConfig {
    override fun invoke(config: PaymentSession.AuthorizedConfig): PaymentSession.AuthorizedConfig = config
}
