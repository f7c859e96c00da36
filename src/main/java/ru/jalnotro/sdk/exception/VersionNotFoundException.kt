/*
 * Singleton exception; readResolve returns the same object, so deserialization cannot create a
 * duplicate.
 */
package ru.jalnotro.sdk.exception

object VersionNotFoundException : RuntimeException("Meta-data ru.jalnotro.sdk.VERSION_CODE not found or does not match the SDK") {
    private fun readResolve(): Any = VersionNotFoundException
}
