package ru.rustore.sdk.pay.internal

import org.json.JSONObject

/**
 * Reads a session answer's body into the session, authorized (with its config) or anonymous.
 * From the manager alone it reads an anonymous session (users not signed in to the store); from a
 * request factory, the kind of the factory's current session, which the answer renews.
 */
internal class SessionResultMapper(
    private val sessionManager: SessionManager,
    private val authorized: Boolean,
) : (JSONObject) -> PaymentSession {

    constructor(owner: SessionManager) : this(owner, authorized = false)

    constructor(fallbackSource: RequestFactory, tokenSource: PaymentRequest) : this(
        fallbackSource.sessionManager,
        fallbackSource.sessionManager.sessionStorage.session.get() is PaymentSession.AuthorizedConfig,
    )

    override fun invoke(body: JSONObject): PaymentSession = sessionManager.parseSession(authorized, body)
}
