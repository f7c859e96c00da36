package ru.rustore.sdk.pay.internal

/**
 * The signature check under the name the response chain uses.
 */
internal typealias VerifiedResponseMapper = SignatureVerifier2
