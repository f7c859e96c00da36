/*
 * Exposes the channel's processNewPurchase as a function of NewPurchaseResult.
 */
package com.renrinex.android.asdk.channel.jalnotro

import ru.jalnotro.sdk.model.NewPurchaseResult

val JalnotroChannel.processNewPurchaseReference: Function1<NewPurchaseResult, Unit>
        get() = this@processNewPurchaseReference::processNewPurchase
