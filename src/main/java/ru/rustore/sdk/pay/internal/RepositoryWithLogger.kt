/*
 * Pairs the product repository with a logger as one dependency.
 */
package ru.rustore.sdk.pay.internal

internal class RepositoryWithLogger(
    val repository: ProductRepository,
    val logger: Logger
)
