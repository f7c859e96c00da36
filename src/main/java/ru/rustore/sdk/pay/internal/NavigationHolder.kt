package ru.rustore.sdk.pay.internal

/**
 * Holds the navigator used for screen navigation.
 */
internal class NavigationHolder(
    val navigator: Navigator
)
