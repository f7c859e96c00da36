package ru.rustore.sdk.pay.internal

/**
 * Handler of purchase status checks, as the status filter takes it.
 */
internal class PurchaseStatusHandler
