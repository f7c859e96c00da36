// Stand-in for the RuStore app's install identifier provider (not rebuilt): one stable random id per app package.
package ru.vk.store.sdk.install.identifier

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class InstallIdentifierService : Service() {

    override fun onBind(intent: Intent?): IBinder = binder

    companion object {
        private val identifiers = ConcurrentHashMap<Int, String>()

        val binder: InstallIdentifierProvider.Stub = object : InstallIdentifierProvider.Stub() {
            override fun fetchIdentifier(versionCode: String?, callback: InstallIdentifierCallback?) {
                // The caller is known by its uid, as a bound service sees it.
                val id = identifiers.getOrPut(getCallingUid()) { UUID.randomUUID().toString() }
                callback?.onSuccess(id)
            }
        }
    }
}
