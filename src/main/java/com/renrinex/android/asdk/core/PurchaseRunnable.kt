/*
 * Wraps a purchase as a Runnable. Each run launches VerifyOutflowRetryRunTask for this runnable in
 * a new CoroutineScope on Dispatchers.Default, and count is a public mutable counter that starts
 * at 0.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.Purchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PurchaseRunnable(
    val purchase: Purchase
) :
    Runnable {
    var count: Int = 0

    override fun run() {
        CoroutineScope(Dispatchers.Default).launch {
            VerifyOutflowRetryRunTask(this@PurchaseRunnable)(this)
        }
    }
}
