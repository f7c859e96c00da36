package ru.rustore.sdk.pay.internal

/**
 * Holds a single PurchaseRepository and adds no behaviour of its own.
 */
internal class PurchaseRepositoryHolder(val repository: PurchaseRepository)
