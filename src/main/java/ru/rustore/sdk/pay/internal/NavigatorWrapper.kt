/*
 * Wraps a DialogChainNavigator in a read-only property so it can be passed around.
 */
package ru.rustore.sdk.pay.internal

internal class NavigatorWrapper(
    val navigator: DialogChainNavigator,
)
