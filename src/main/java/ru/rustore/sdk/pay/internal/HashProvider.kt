package ru.rustore.sdk.pay.internal

/**
 * The hash provider HashConfig is built from; none of its members is called.
 */
internal class HashProvider
