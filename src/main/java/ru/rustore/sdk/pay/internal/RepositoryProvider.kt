/*
 * Holds one ProductRepository reference as a read-only public property.
 */
package ru.rustore.sdk.pay.internal

internal class RepositoryProvider(
    val repository: ProductRepository,
)
