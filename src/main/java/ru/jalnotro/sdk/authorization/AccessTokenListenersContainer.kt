/*
 * Holds one-shot access-token callbacks under one lock. A delivery hands the same token to every
 * waiting callback and then forgets them.
 */
package ru.jalnotro.sdk.authorization

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class AccessTokenListenersContainer {

    private val accessTokenListeners: MutableSet<AccessTokenListener> = mutableSetOf()

    private val lock = ReentrantLock()

    fun addListener(
        loginIfAbsent: Boolean,
        listener: (accessToken: String?) -> Unit
    ) {
        lock.withLock {
            accessTokenListeners.add(AccessTokenListener(listener, loginIfAbsent))
        }
    }

    fun loginIfAbsent() =
        lock.withLock {
            accessTokenListeners.any { it.loginIfAbsent }
        }


    fun notifyAndClear(
        token: String?
    ) {
        lock.withLock {
            // Copying and then clearing before the calls means a callback that registers again
            // from this thread, which the reentrant lock allows, waits for the next delivery.
            val listeners = accessTokenListeners.toList()
            accessTokenListeners.clear()
            for (listener in listeners) {
                runCatching {
                    listener.function(token)
                }
            }
        }
    }
}
