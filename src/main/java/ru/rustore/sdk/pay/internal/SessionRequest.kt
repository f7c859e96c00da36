package ru.rustore.sdk.pay.internal

import org.json.JSONObject

/**
 * A request for a new session, built from the manager it is sent by: its application and package,
 * for an authorized session (a user signed in to the RuStore app) or an anonymous one; by default
 * the kind of the manager's current session.
 */
internal class SessionRequest(
    sessionManager: SessionManager,
    authorized: Boolean = sessionManager.sessionStorage.session.get() is PaymentSession.AuthorizedConfig,
) {
    val request = PaymentRequest.Json(
        if (authorized) "api/v1/session/authorized" else "api/v1/session/anonymous",
        JSONObject()
            .put("consoleApplicationId", sessionManager.consoleApplicationId.value)
            .put("packageName", sessionManager.contextProvider.context.packageName)
            .toString(),
    )
}
