package ru.jalnotro.sdk.exception

/**
 * Generic exception class for api requests
 */
class ApiException(message: String) : Exception(message)
