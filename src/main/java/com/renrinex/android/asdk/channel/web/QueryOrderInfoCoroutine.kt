package com.renrinex.android.asdk.channel.web

import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.core.ASDKManager
import kotlinx.coroutines.CoroutineScope

/**
 * 查询 [payment] 对应订单信息的协程体
 */
internal fun queryOrderInfoTask(payment: Payment): suspend CoroutineScope.() -> Any? = {
    ASDKManager.queryOrderInfo(payment.orderId)
}
