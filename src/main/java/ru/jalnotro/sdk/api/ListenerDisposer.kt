/*
 * Single-method contract exposing disposeListener, which takes no arguments and returns nothing.
 */
package ru.jalnotro.sdk.api

interface ListenerDisposer {
    fun disposeListener()
}
