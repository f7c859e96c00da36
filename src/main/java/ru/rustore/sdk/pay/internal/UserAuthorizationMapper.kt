/*
 * Maps the session kind to a status for the caller.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.UserAuthorizationStatus

// UserAuthorizationMapper: возвращается статус авторизации.
internal class UserAuthorizationMapper(
    private val exec: Mapper
): (Session) -> UserAuthorizationStatus {
    override fun invoke(session: Session): UserAuthorizationStatus
    {
        // Web and authorized configs map to AUTHORIZED, and anonymous configs map to UNAUTHORIZED.
        // The session's contents are never read.
        return when (session) {
            is PaymentSession.WebConfig, is PaymentSession.AuthorizedConfig -> UserAuthorizationStatus.AUTHORIZED
            is PaymentSession.AnonymousConfig -> UserAuthorizationStatus.UNAUTHORIZED
        }
    }
}
