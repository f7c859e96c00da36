package ru.rustore.sdk.pay.internal

/**
 * The request factory PaySdkDependencies, ProductCatalogRequestConfig and PublicKeyRequestDependencies hold; none of its members is called.
 */
internal class RequestFactory2
