/*
 * Holds shared payment-channel state: the list of channel info, the channels keyed by numeric id,
 * and the channel currently selected, whose id is reported as a string.
 */
package com.renrinex.android.asdk.core.utils

import com.renrinex.android.asdk.base.PayChannel
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.entity.PayChannelInfo
import java.util.concurrent.ConcurrentHashMap

class ChannelHolder {

    val log = LoggerFactory.getLogger("ChannelHolderLog")
    val channelInfoList = ArrayList<PayChannelInfo>()
    /**
     * Same list object as channelInfoList, not a copy.
     */
    internal val channelInfos = channelInfoList
    val channelMap = ConcurrentHashMap<Long, PayChannel>()
    var currentChannelInfo: PayChannelInfo? = null
    var isRuStoreOrJalnoTroChannel = true

    fun currentChannelId(): String {
        // Gives "web_pay_unselect" when no channel is selected or its id is null.
        return currentChannelInfo?.id?.toString() ?: "web_pay_unselect"
    }
}
