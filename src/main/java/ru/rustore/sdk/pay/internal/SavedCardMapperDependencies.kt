/*
 * Bundles the purchase-type mapper and the crash reporter that the saved-card mapping function
 * uses.
 */
package ru.rustore.sdk.pay.internal

internal class SavedCardMapperDependencies(
    val purchaseTypeMapper: PurchaseTypeMapper,
    val logger: CrashReporter,
)
