/*
 * Supplies the common identity and channel values that the VideoReport reporting library asks for
 * through IDTParamProvider. Every account, device and login getter returns null, so none of these
 * fields is filled from here. Both channel getters report the same value from
 * ClientUtils.getChannel(). The start type is fixed at 0 and cold start at false, and the three
 * dynamic-param setters ignore what they are given.
 */
package com.renrinex.android.asdk.core.report.datong

import com.tencent.qqlive.module.videoreport.dtreport.api.IDTParamProvider
import com.renrinex.android.asdk.core.client.ClientUtils
import com.renrinex.android.asdk.core.log.logger

class DTParamProvider : IDTParamProvider {

    override fun getWxOpenID(): String? = null
    override fun getWxUnionID(): String? = null
    override fun getOaid(): String? = null
    override fun getQQOpenID(): String? = null
    override fun getWbOpenID(): String? = null
    override fun getGuid(): String? = null
    override fun getActiveInfo(): String? = null
    override fun getSIMType(): String? = null
    override fun getAccountID(): String? = null
    override fun getQQ(): String? = null
    override fun getAdCode(): String? = null
    override fun getTid(): String? = null

    override fun getMainLogin(): String? = null

    override fun getCallScheme(): String? = null

    override fun getOmgbzid(): String? = null

    override fun getCallFrom(): String? = null
    /**
     * Any Throwable from ClientUtils.getChannel() is logged and turned into an empty string, so
     * the library never gets null here.
     */
    override fun getFactoryChannelId(): String {
        try {
            return com.renrinex.android.asdk.core.client.ClientUtils.getChannel()
        } catch (t: Throwable) {
            logger.warn(t.message, t)
        }
        return ""
    }
    /**
     * Same lookup as getFactoryChannelId, so the factory and modified channel ids are always
     * equal.
     */
    override fun getModifyChannelId(): String {
        try {
            return com.renrinex.android.asdk.core.client.ClientUtils.getChannel()
        } catch (t: Throwable) {
            logger.warn(t.message, t)
        }
        return ""
    }
    override fun getStartType(): Int = 0
    /**
     * Left empty on purpose by the contract's shape: the maps passed in are neither stored nor
     * forwarded, so dynamic params given here never reach a report.
     */
    override fun setNonRealtimePublicDynamicParams(params: Map<String?, Any?>?) {
    }

    override fun setRealtimePublicDynamicParams(params: Map<String?, Any?>?) {
    }

    override fun setEventDynamicParams(eventName: String?, params: Map<String?, Any?>?) {
    }

    override fun isColdStart(): Boolean = false
}
