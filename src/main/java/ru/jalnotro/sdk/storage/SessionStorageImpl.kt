/*
 * Keeps sessions in memory by id: adding under an existing id replaces the earlier session, and an
 * unknown id returns null.
 */
package ru.jalnotro.sdk.storage

import ru.jalnotro.sdk.model.SavedSession

internal class SessionStorageImpl : SessionStorage {

    private val sessions: MutableMap<String, SavedSession> = HashMap()

    override fun addSession(sessionId: String, sessionToAdd: SavedSession) {
        sessions[sessionId] = sessionToAdd
    }

    override fun getSession(sessionId: String) = sessions[sessionId]
}
