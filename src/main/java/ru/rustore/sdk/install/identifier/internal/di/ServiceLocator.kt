/*
 * Process-wide holder that lazily builds one InstallIdentifierClient over a controller, using the
 * application context. getInstance throws ClientNotCreated until a factory create call has stored
 * the instance.
 */
package ru.rustore.sdk.install.identifier.internal.di

import android.content.Context
import ru.rustore.sdk.install.identifier.InstallIdentifierClient
import ru.rustore.sdk.install.identifier.internal.InstallIdentifierController
import ru.rustore.sdk.install.identifier.model.InstallIdentifierException

internal class ServiceLocator private constructor(context: Context) {

    /**
     * By default lazy is synchronized, so the client is built once even when several threads reach
     * it.
     */
    private val client by lazy {
        InstallIdentifierClient(InstallIdentifierController(context))
    }

    fun getInstallIdentifierClient(): InstallIdentifierClient = client

    /**
     * The first create builds the locator; later calls return the same one.
     */
    class ServiceLocatorInstanceFactory {
        /**
         * Locks on the companion object. The application context avoids retaining an activity, and
         * the context passed to later calls is ignored.
         */
        fun create(context: Context): ServiceLocator = synchronized(ServiceLocator) {
            instance ?: ServiceLocator(context.applicationContext).also { instance = it }
        }
    }

    companion object {
        /**
         * Volatile, so getInstance, which reads without the lock, sees an instance stored under
         * the lock.
         */
        @Volatile
        private var instance: ServiceLocator? = null

        fun getInstance(): ServiceLocator = instance ?: throw InstallIdentifierException.ClientNotCreated()
    }
}
