package ru.rustore.sdk.pay.internal

/**
 * The authorized session deserializer AuthorizedSessionStorage holds; none of its members is called.
 */
internal class AuthorizedSessionDeserializer
