/*
 * Describes three kinds of payment session. Each carries the payment base URL, the pay token and
 * the sandbox and white-label flags, and the variants differ only in their extra data.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Url

sealed interface PaymentSession {

    val paymentBaseUrl: String
    val payToken: String
    val sandboxEnabled: Boolean
    val whiteLabelEnabled: Boolean

    data class AnonymousConfig(
        override val paymentBaseUrl: String,
        override val payToken: String,
        override val sandboxEnabled: Boolean,
        override val whiteLabelEnabled: Boolean,
    ) : PaymentSession

    /**
     * Adds a string map of settings to the shared fields.
     */
    data class AuthorizedConfig(
        override val paymentBaseUrl: String,
        override val payToken: String,
        override val sandboxEnabled: Boolean,
        val config: Map<String, String>,
        override val whiteLabelEnabled: Boolean,
    ) : PaymentSession

    /**
     * Adds the user and an authorization URL.
     */
    data class WebConfig(
        override val paymentBaseUrl: String,
        override val payToken: String,
        override val sandboxEnabled: Boolean,
        override val whiteLabelEnabled: Boolean,
        val user: User,
        val authUrl: Url,
    ) : PaymentSession
}
