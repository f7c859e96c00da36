/*
 * Wraps a single navigator so it can be injected as one dependency.
 */
package ru.rustore.sdk.pay.internal

internal class NavigatorHolder(
    val navigator: Navigator
)
