/*
 * Wraps the purchase repository so it can be passed as one dependency.
 */
package ru.rustore.sdk.pay.internal

internal class RepositoryHolder(
    val repository: PurchaseRepository
)
