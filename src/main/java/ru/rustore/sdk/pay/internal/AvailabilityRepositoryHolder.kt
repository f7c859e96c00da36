/*
 * Holds one DataSourceMapperHolder and exposes it unchanged through a read-only repository
 * property.
 */
package ru.rustore.sdk.pay.internal

internal class AvailabilityRepositoryHolder(
    val repository: DataSourceMapperHolder
)
