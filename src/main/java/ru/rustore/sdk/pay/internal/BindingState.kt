package ru.rustore.sdk.pay.internal

/**
 * The active purchase state repository PurchaseRepositories2 holds; none of its members is called.
 */
internal class BindingState
