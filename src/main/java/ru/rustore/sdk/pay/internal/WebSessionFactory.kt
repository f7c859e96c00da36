package ru.rustore.sdk.pay.internal

/**
 * The web session factory WebSessionDependencies holds; none of its members is called.
 */
internal class WebSessionFactory
