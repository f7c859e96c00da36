package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.user.profile.UserProfile

/**
 * Whether the RuStore app reports a signed-in user.
 */
internal object UserProfileMapper : (UserProfile) -> Boolean {
    override fun invoke(profile: UserProfile): Boolean = profile.isAuthorized
}
