/*
 * Only stores a Navigator in a read-only property and has no behavior.
 */
package ru.rustore.sdk.pay.internal

internal class NavigatorHolder4(
    val navigator: Navigator
) {
}
