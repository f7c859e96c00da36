/*
 * Holds a MappedDataSource2 as its repository property for passing as one dependency.
 */
package ru.rustore.sdk.pay.internal

internal class RepositoryHolder4(
    val repository: MappedDataSource2
)
