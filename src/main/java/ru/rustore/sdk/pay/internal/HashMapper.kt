package ru.rustore.sdk.pay.internal

/**
 * The hash mapper HashConfig is built from; none of its members is called.
 */
internal class HashMapper
