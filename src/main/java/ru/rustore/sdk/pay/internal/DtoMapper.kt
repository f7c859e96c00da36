package ru.rustore.sdk.pay.internal

/**
 * The DTO mapper CachedRemoteMapper holds; none of its members is called.
 */
internal class DtoMapper
