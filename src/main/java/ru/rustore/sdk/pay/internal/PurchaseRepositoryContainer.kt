/*
 * Wraps one PurchaseRepository so it can be handed over as a single holder.
 */
package ru.rustore.sdk.pay.internal

internal class PurchaseRepositoryContainer(val repository: PurchaseRepository)
