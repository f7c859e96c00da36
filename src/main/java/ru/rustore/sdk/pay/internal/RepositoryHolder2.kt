/*
 * Wraps one DataSourceMapperHolder2 as its own dependency type.
 */
package ru.rustore.sdk.pay.internal

internal class RepositoryHolder2(val repository: DataSourceMapperHolder2)
