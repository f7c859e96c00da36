package ru.rustore.sdk.pay.internal

/**
 * A tap on a bank app of the fast payment system's list.
 */
internal typealias OnBankAppClickListener = (BankApp) -> Unit
