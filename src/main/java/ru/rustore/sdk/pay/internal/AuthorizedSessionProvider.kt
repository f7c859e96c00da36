package ru.rustore.sdk.pay.internal

/**
 * The authorized session source AuthorizedSessionStorage is built from; none of its members is called.
 */
internal class AuthorizedSessionProvider
