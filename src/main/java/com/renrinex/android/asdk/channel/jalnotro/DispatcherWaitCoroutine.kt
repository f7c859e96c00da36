/*
 * Waits for the SDK dispatcher to stop being a stub, then asks it for a client with a recovery
 * callback for this channel, or logs an error and gives up.
 */
package com.renrinex.android.asdk.channel.jalnotro

import kotlinx.coroutines.delay
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.api.SdkApiClientDispatcherStub

internal suspend fun awaitDispatcher(channel: JalnotroChannel) {
    var dispatcher = SdkApiClientDispatcher.get()
    // Up to four 500 ms waits, so at most about 2 s pass before giving up.
    for (index in 0..3)
        if (dispatcher is SdkApiClientDispatcherStub) {
            delay(500)
            dispatcher = SdkApiClientDispatcher.get()
        } else break
    if (dispatcher is SdkApiClientDispatcherStub) {
        channel.logger.error("get SdkApiClientDispatcher failed, got Stub")
        return
    }
    dispatcher.requestClient(false, PurchaseRecoveryCallback(channel))
}
