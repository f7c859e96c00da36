/*
 * Holds a Navigator so it can be passed around as one typed dependency.
 */
package ru.rustore.sdk.pay.internal

internal class NavigatorHolder2(
    val navigator: Navigator
)
