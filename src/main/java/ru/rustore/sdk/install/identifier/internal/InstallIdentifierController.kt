/*
 * Binds to the store app's identifier service, asks it for this app's installation id with the
 * app's version code, and waits on a latch until one of the callbacks answers. The caller gets an
 * InstallationId, or null on any failure or timeout.
 */
package ru.rustore.sdk.install.identifier.internal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import ru.rustore.sdk.install.identifier.model.InstallationId
import ru.vk.store.sdk.install.identifier.InstallIdentifierCallback
import ru.vk.store.sdk.install.identifier.InstallIdentifierProvider

/**
 * Asks the store app's provider for this app's installation id. Blocks the calling thread, so it
 * must not be called on the main thread (the service connects there).
 */
internal class InstallIdentifierController(private val context: Context) {

    fun getInstallationId(): InstallationId? {
        // One count, so whichever comes first releases the waiter: success, error, missing
        // provider, failed call or disconnect. Later countDowns do nothing.
        val latch = CountDownLatch(1)
        // Written on a binder thread before countDown; when await returns because of that
        // countDown, the write is visible here.
        var result: InstallationId? = null
        val callback = object : InstallIdentifierCallback.Stub() {
            override fun onSuccess(installationId: String) {
                result = InstallationId(installationId)
                latch.countDown()
            }

            // The code and message are dropped, so the caller only sees null.
            override fun onError(code: Int, message: String?) {
                latch.countDown()
            }
        }
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                val provider = InstallIdentifierProvider.Stub.asInterface(binder)
                // Without a provider no answer can come, so the latch is released now instead of
                // waiting out the timeout.
                if (provider == null) {
                    latch.countDown()
                    return
                }
                // A throwing call, including a failed version lookup, releases the latch at once;
                // a successful call leaves the release to the callback.
                runCatching { provider.fetchIdentifier(versionCode(), callback) }
                    .onFailure { latch.countDown() }
            }

            // If the service goes away, the waiter is released instead of being held for the full
            // timeout.
            override fun onServiceDisconnected(name: ComponentName?) {
                latch.countDown()
            }
        }
        // Setting the package restricts the match to that one package's service with this action.
        val intent = Intent(PROVIDER_ACTION).setPackage(STORE_PACKAGE)
        // A throwing bind counts as not bound. When not bound, the method returns null without
        // waiting.
        val bound = runCatching { context.bindService(intent, connection, Context.BIND_AUTO_CREATE) }
            .getOrDefault(false)
        if (!bound) return null
        try {
            // Returns after at most 10 seconds. The boolean it returns is ignored, so a timeout
            // yields whatever result holds, normally null.
            latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        } finally {
            // Unbinds even when await is interrupted; a failure to unbind is swallowed.
            runCatching { context.unbindService(connection) }
        }
        return result
    }

    @Suppress("DEPRECATION")
    private fun versionCode(): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()

    private companion object {
        const val STORE_PACKAGE = "ru.vk.store"
        const val PROVIDER_ACTION = "ru.vk.store.sdk.install.identifier.InstallIdentifierProvider"
        // Upper bound on how long getInstallationId blocks the calling thread.
        const val TIMEOUT_SECONDS = 10L
    }
}
