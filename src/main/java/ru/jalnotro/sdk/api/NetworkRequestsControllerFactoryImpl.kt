/*
 * Builds a new NetworkRequestsController around the given action on each get() call, so nothing is
 * cached or shared.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.network.NetworkRequestsController

internal class NetworkRequestsControllerFactoryImpl : NetworkRequestsControllerFactory {

    override fun get(action: () -> Unit): NetworkRequestsController {
        return ru.jalnotro.sdk.network.NetworkRequestsController(action)
    }

}
