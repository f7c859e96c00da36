/*
 * Wraps a single ProductRepository so it can be handed on as one object.
 */
package ru.rustore.sdk.pay.internal

internal class ProductRepositoryHolder(
    val productRepository: ProductRepository,
)
