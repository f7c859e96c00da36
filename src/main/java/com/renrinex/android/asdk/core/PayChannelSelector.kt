/*
 * Opens ChannelSelectActivity with the product and channel list passed as JSON extras. It then
 * waits for the activity to report the picked index through a callback stored in a shared field on
 * ChannelSelectActivity. That callback and isClosed are the only link between the two, so a second
 * launch replaces a pending callback. The click handler finishes the activity, resets the shared
 * state and only then hands the index to the caller.
 */
package com.renrinex.android.asdk.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.renrinex.android.asdk.core.net.entity.PayChannelInfo
import com.renrinex.android.asdk.core.net.entity.Product
import com.renrinex.android.asdk.core.utils.JsonUtil
import kotlinx.serialization.encodeToString

internal object PayChannelSelector {

    fun launch(context: Context, product: Product, payChannelInfos: ArrayList<PayChannelInfo>, callBack: (Int) -> Unit) {
        val intent = Intent(context, ChannelSelectActivity::class.java)
        intent.putExtra("key_product", JsonUtil.json.encodeToString(product))
        intent.putExtra("key_channels", JsonUtil.json.encodeToString(payChannelInfos))
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)

        ChannelSelectActivity.channelSelectCallback = { did -> onChannelClicked(payChannelInfos, callBack, did) }
        ChannelSelectActivity.isClosed = false
    }

    private fun onChannelClicked(payChannelInfos: ArrayList<PayChannelInfo>, func: (Int) -> Unit, did: Int) {
        // An index of -1 is passed on without indexing the list, since payChannelInfos[-1] would
        // throw.
        if (did != -1) {
            ChannelSelectActivity.logger.debug("---start---pay----click position: $did,${payChannelInfos[did]}")
        }

        // The shared state is reset before func runs, so func may call launch again without its
        // new callback being cleared here.
        ChannelSelectActivity.activityInstance?.finish()
        ChannelSelectActivity.channelSelectCallback = null
        ChannelSelectActivity.isClosed = true

        func(did)
    }

}
