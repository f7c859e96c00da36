/*
 * Stores saved sessions and looks them up by session id; an unknown id gives null.
 */
package ru.jalnotro.sdk.storage

import ru.jalnotro.sdk.model.SavedSession

internal interface SessionStorage {
    fun addSession(sessionId: String, sessionToAdd: SavedSession)

    fun getSession(sessionId: String): SavedSession?
}
