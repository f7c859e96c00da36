package ru.rustore.sdk.pay.internal

/**
 * The encryptor AnonymousSessionRepositoryFactory is built from; none of its members is called.
 */
internal class Encryptor
