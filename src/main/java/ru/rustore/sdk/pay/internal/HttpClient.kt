package ru.rustore.sdk.pay.internal

/**
 * The payment API client under the name the request configs hold it by.
 */
internal typealias HttpClient = NetworkApi
