// Stand-in for the RuStore app's user-profile service: tells whether a user is signed in to the store.
package ru.vk.store.app

import ru.vk.store.provider.user.UserProfileProvider
import ru.vk.store.provider.user.UserProfileProviderCallback

class UserProfileServiceStandIn(private val signedIn: Boolean) : UserProfileProvider.Stub() {
    override fun fetchProfile(clientId: String?, callback: UserProfileProviderCallback?) {
        if (clientId.isNullOrEmpty()) callback?.onError(0, "No client id") else callback?.onSuccess(if (signedIn) clientId else null)
    }
}
