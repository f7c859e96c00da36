package ru.rustore.sdk.pay.internal

/**
 * Holds a single SessionManager and adds no behaviour of its own.
 */
internal class SessionManagerHolder(val sessionManager: SessionManager)
