package ru.rustore.sdk.pay.internal

/**
 * The purchase type mapper, grouped in PurchaseMappers.
 */
internal class PurchaseTypeMapper
