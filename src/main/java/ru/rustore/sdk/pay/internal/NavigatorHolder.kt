/*
 * Holds one Navigator for whoever is given this holder.
 */
package ru.rustore.sdk.pay.internal

internal class NavigatorHolder(
    val navigator: Navigator,
)
