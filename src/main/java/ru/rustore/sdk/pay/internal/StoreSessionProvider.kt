package ru.rustore.sdk.pay.internal

/**
 * Where the session of a user signed in to the RuStore app comes from, and how its answer is read.
 */
internal class StoreSessionProvider(
    val context: SessionManager,
    val responseMapper: SessionResultMapper,
)
