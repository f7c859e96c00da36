/*
 * Bundles a repository holder and a public key parser as properties.
 */
package ru.rustore.sdk.pay.internal

internal class PublicKeyProvider(
    val getPublicKeyUseCase: RepositoryHolder,
    val javaPublicKeyFactory: PublicKeyParser,
)
