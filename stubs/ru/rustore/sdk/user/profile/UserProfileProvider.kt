// Stand-in for the RuStore user-profile client library (not served): asks the RuStore app's profile service.
package ru.rustore.sdk.user.profile

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import ru.rustore.sdk.reactive.single.Single
import ru.vk.store.provider.user.UserProfileProviderCallback
import ru.vk.store.provider.user.UserProfileProvider as StoreUserProfileProvider

class UserProfileProvider(private val context: Context) {

    /**
     * Binds to the RuStore app and asks for the profile of the user, on behalf of [packageName].
     * Fails when the app is not installed or refuses.
     */
    fun getUserProfile(packageName: String): Single<UserProfile> = Single.create { emitter ->
        lateinit var connection: ServiceConnection
        connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                val provider = StoreUserProfileProvider.Stub.asInterface(service)
                    ?: return emitter.error(IllegalStateException("RuStore profile service not found"))
                provider.fetchProfile(packageName, object : UserProfileProviderCallback.Stub() {
                    override fun onSuccess(userProfile: String?) {
                        context.unbindService(connection)
                        emitter.success(UserProfile(!userProfile.isNullOrEmpty()))
                    }

                    override fun onError(code: Int, message: String?) {
                        context.unbindService(connection)
                        emitter.error(IllegalStateException(message))
                    }
                })
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                emitter.error(IllegalStateException("RuStore disconnected"))
            }
        }
        val intent = Intent(ACTION).setPackage(STORE_PACKAGE)
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            emitter.error(IllegalStateException("RuStore is not installed"))
        }
    }

    companion object {
        const val STORE_PACKAGE = "ru.vk.store"
        const val ACTION = "ru.vk.store.provider.user.UserProfileProvider"
    }
}
