/*
 * Builds a NetworkRequestsController from a no-argument action that the caller supplies.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.network.NetworkRequestsController

internal interface NetworkRequestsControllerFactory {
    fun get(action: () -> Unit): NetworkRequestsController
}
