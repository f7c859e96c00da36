package ru.rustore.sdk.pay.internal

/**
 * Holds a single ProductRepository and adds no behaviour of its own.
 */
internal class ProductRepositoryHolder(val repository: ProductRepository)
