package ru.jalnotro.sdk.exception

/**
 * Generic exception class for payment requests
 */
class MtsPayException(message: String) : RuntimeException(message)
