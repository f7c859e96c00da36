/*
 * Holds one PurchaseRepository2 reference as a read-only public property.
 */
package ru.rustore.sdk.pay.internal

internal class RepositoryHolder3(
    val repository: PurchaseRepository2,
)
