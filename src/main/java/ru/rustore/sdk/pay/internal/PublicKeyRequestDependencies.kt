/*
 * Bundles the request factory and host provider used together for public key requests.
 */
package ru.rustore.sdk.pay.internal

internal class PublicKeyRequestDependencies(
    val requestFactory: RequestFactory2,
    val publicKeyHostProvider: PublicKeyHostProvider,
)
