package ru.rustore.sdk.pay.internal

/**
 * The anonymous session's info source AnonymousSessionRepositoryFactory is built from; none of its members is called.
 */
internal class AnonymousSessionInfoDataSource
