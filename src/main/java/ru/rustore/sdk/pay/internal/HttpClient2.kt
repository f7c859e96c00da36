package ru.rustore.sdk.pay.internal

/**
 * The HTTP client under the name NetworkClient and PurchaseApiDependencies hold it by.
 */
internal typealias HttpClient2 = HttpClient
