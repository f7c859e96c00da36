/*
 * Pairs a repository with a logger so both travel as one object.
 */
package ru.rustore.sdk.pay.internal

internal class PurchaseRepositoryHolder3(
    val repository: Repository,
    val logger: Logger,
)
