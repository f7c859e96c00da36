/*
 * Runs a block on a new main-thread coroutine and discards the block's result.
 */
package com.renrinex.android.asdk.channel.web

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun runBlockCoroutine(block: () -> Any?) {
    CoroutineScope(Dispatchers.Main).launch {
        block.invoke()
    }
}
