package ru.rustore.sdk.pay.internal

/**
 * Base URL of this API; the system property [PROPERTY] points it elsewhere (e.g. a local stand-in).
 */
internal class AnonymousSessionHostProvider {
    fun getHost(): String = System.getProperty(PROPERTY) ?: "https://api.pay.example/"

    companion object {
        const val PROPERTY = "ru.rustore.sdk.pay.AnonymousSessionHostProvider"
    }
}
