package ru.rustore.sdk.pay.internal

/**
 * The repository PurchaseRepositories holds; none of its members is called.
 */
internal class LhRepository
