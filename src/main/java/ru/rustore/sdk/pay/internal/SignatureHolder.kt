package ru.rustore.sdk.pay.internal

internal class SignatureHolder(
    val publicKeyProvider: PublicKeyProvider,
    val logger: CrashReporter,
)

internal typealias SignatureHolder2 = SignatureHolder

/**
 * The key store under the name the signature code reads it by.
 */
internal typealias PublicKeyStore = RepositoryHolder
