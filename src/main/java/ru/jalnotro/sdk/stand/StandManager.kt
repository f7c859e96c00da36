/*
 * Read-only contract that supplies the baseUrl string of the current stand.
 */
package ru.jalnotro.sdk.stand

internal interface StandManager {
    val baseUrl: String
}
