/*
 * Settings passed when setting up a pay channel: a debug flag and free-form named parameters.
 */
package com.renrinex.android.asdk.base

class PayChannelInitParams(
        val isDebug: Boolean,
        val customParams: Map<String, Any>
)
