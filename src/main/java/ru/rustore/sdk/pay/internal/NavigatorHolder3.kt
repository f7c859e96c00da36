/*
 * Plain holder wrapping a single Navigator; it adds no behaviour of its own.
 */
package ru.rustore.sdk.pay.internal

internal class NavigatorHolder3(
    val navigator: Navigator,
)
