/*
 * Wraps one Navigator so it can be handed over as a single holder.
 */
package ru.rustore.sdk.pay.internal

internal class NavigatorContainer(val navigator: Navigator)
