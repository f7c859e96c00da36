/*
 * Bundles a repository with a purchase event holder so both are passed as one dependency.
 */
package ru.rustore.sdk.pay.internal

internal class PurchaseRepositories(
    val repository: LhRepository,
    val purchaseEventRepository: EventHolder
)
