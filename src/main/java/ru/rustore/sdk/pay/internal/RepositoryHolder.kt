/*
 * Wraps a KeyStorageEntry so it can be passed around as a single repository value.
 */
package ru.rustore.sdk.pay.internal

internal class RepositoryHolder(
    val repository: KeyStorageEntry,
)
