package ru.rustore.sdk.pay.internal

/**
 * The provider and mapper are plain parameters, not stored properties.
 */
class HashConfig(
    hashProvider: HashProvider,
    hashMapper: HashMapper,
)
