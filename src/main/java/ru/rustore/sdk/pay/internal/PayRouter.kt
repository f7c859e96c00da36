/*
 * Router class built from a navigator; the parameter is not stored.
 */
package ru.rustore.sdk.pay.internal

internal class PayRouter(navigator: Navigator)
