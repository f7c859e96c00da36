/*
 * Holds the web session factory together with the session manager.
 */
package ru.rustore.sdk.pay.internal

internal class WebSessionDependencies(
    val webSessionFactory: WebSessionFactory,
    val sessionManager: SessionManager
)
