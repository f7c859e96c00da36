package ru.rustore.sdk.pay.internal

/**
 * The application purchase status mapper, grouped in PurchaseMappers.
 */
internal class PurchaseStatusMapper
