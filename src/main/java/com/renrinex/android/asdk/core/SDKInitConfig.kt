/*
 * Holds the SDK's init settings, which only Builder can create because the constructor is private.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.core.log.LoggedCallBack

class SDKInitConfig private constructor(val appId: String, val logCallback: LoggedCallBack?, val isDebug: Boolean): ASDKPublic {
    class Builder(private val appId: String): ASDKPublic {

        private var logCallback: LoggedCallBack? = null
        private var debug = false

        fun setLogCallback(logCallback: LoggedCallBack?): Builder {
            return this.apply {
                this.logCallback = logCallback
            }
        }

        fun setDebug(isDebug: Boolean): Builder {
            return this.apply {
                this.debug = isDebug
            }
        }

        /**
         * appId is required up front; logCallback defaults to null and debug to false. build
         * copies the current values, so later setter calls leave built configs unchanged.
         */
        fun build(): SDKInitConfig {
            return SDKInitConfig(this.appId, this.logCallback, this.debug)
        }
    }
}
