package com.renrinex.android.asdk.core.utils

import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.entity.PayChannelInfo
import java.util.concurrent.ConcurrentHashMap

class ChannelHolder {

    private val logger = LoggerFactory.getLogger("ChannelHolderLog")
    private val channelList = ArrayList<PayChannelInfo>()
    /**
     * Same list object as channelList, not a copy.
     */
    internal val channels = channelList
    private val channelMap = ConcurrentHashMap<String, PayChannelInfo>()
    private var selectedChannel: PayChannelInfo? = null
    var enabled = true

    /**
     * Returns the sentinel "web_pay_unselect" while no channel is selected.
     */
    fun getSelectedChannelId(): String {
        return selectedChannel?.id?.toString() ?: "web_pay_unselect"
    }
}
