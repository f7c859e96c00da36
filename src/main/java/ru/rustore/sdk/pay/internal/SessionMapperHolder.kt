/*
 * Groups a session manager and a mapper into one object.
 */
package ru.rustore.sdk.pay.internal

internal class SessionMapperHolder(
    val sessionManager: SessionManager,
    val mapper: Mapper,
)
