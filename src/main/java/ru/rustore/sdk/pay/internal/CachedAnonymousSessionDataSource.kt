package ru.rustore.sdk.pay.internal

/**
 * The last anonymous session, kept apart from the current one (SessionUpdater2 stores it; the
 * AnonymousSessionRepositoryFactory is built from it).
 */
internal class CachedAnonymousSessionDataSource {
    @Volatile
    private var session: PaymentSession.AnonymousConfig? = null

    fun set(session: PaymentSession.AnonymousConfig) {
        this.session = session
    }
}
