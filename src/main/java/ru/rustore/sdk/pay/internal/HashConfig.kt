/*
 * Takes a HashProvider and a HashMapper as plain constructor parameters.
 */
package ru.rustore.sdk.pay.internal

internal class HashConfig(
    hashProvider: HashProvider,
    hashMapper: HashMapper,
)
