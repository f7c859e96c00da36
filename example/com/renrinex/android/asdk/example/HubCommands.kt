package com.renrinex.android.asdk.example

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.net.DnsManager
import app.net.DnsPrefetchTask
import app.net.NetCallbackAdapter
import app.net.NetConfigManager
import app.net.RequestInfo
import app.net.RequestLogger
import app.response.JsonResponse
import com.vallera.oversea.api.CTIPayAPI
import com.vallera.oversea.api.ICTINetCallBack
import com.vallera.oversea.api.request.CTIGameRequest
import com.vallera.oversea.business.OrderStore
import com.vallera.oversea.business.PayManager
import com.vallera.oversea.business.pay.CTIPayBaseChannel
import com.vallera.oversea.business.payhub.apkpure.CTIPay
import com.vallera.oversea.business.payhub.apkpure.CTIProductInfo
import com.vallera.oversea.comm.GlobalData
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The pay hub's part (job H): the hub creates the CTIPay channel through its base, calls it the way
 * its pay flow does and prints every message the channel posts ("what arg1 text"); it calls its
 * network layer (app/net, job H4) the same way.
 */
class HubCommands(private val host: Host) {
    private val uiHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val text = "${msg.what} ${msg.arg1}" + (msg.obj?.let { " $it" } ?: "")
            host.report("hub", text)
            // the hub's pay flow: a pay result is followed by postPay, whose message ends the order
            val channel = paying ?: return
            when (msg.what) {
                3030, 3031 -> channel.postPay()
                3028 -> {
                    host.report("hub-order", channel.addChannelExtra(JSONObject()).toString())
                    channel.dispose()
                    paying = null
                }
            }
        }
    }
    private var paying: CTIPay? = null
    private val payManager = PayManager(OrderStore(channel("", "")))
    private var restoreRegistered = false

    init {
        CTIPayAPI.singleton().init(host.app)
    }

    private fun channel(productId: String, billNo: String): CTIPay {
        val channel = CTIPay()
        channel.attach(uiHandler, CTIPayBaseChannel.Model(CTIGameRequest(productId), billNo)) { host.currentActivity() }
        return channel
    }

    /** The game's manifest meta-data apkpure_appid; none without an app id. */
    private fun setAppId(appId: String?) {
        val metaData = Bundle()
        if (appId != null) metaData.putString("apkpure_appid", appId)
        shadowOf(host.app.packageManager).getInternalMutablePackageInfo(host.app.packageName).applicationInfo.metaData = metaData
    }

    fun run(args: List<String>): Boolean {
        when (args[0]) {
            "hub-init" -> {
                setAppId(args.getOrNull(1))
                channel("", "").init()
                host.pump(1500)
            }
            "hub-products" -> {
                // the hub server's product list: each platform id with the hub's unified id
                val list = JSONArray()
                for (id in args.getOrNull(1).orEmpty().split(",").filter { it.isNotEmpty() }) {
                    list.put(JSONObject().put("platform_product_id", id).put("unified_product_id", "hub.$id"))
                }
                val resultData = JSONObject().put("result", JSONObject().put("product_list", list)).toString()
                var answered = false
                CTIProductInfo().getProductInfo(host.app, HashMap(), resultData) { host.report("hub-products", it); answered = true }
                host.pumpUntil { answered }
            }
            "hub-pay" -> {
                val channel = channel(args.getOrNull(1) ?: "", args.getOrNull(2) ?: "")
                paying = channel
                channel.init()
                channel.prePay()
                channel.pay(host.currentActivity()!!, JSONObject())
                host.pump(1500)
            }
            "hub-restore" -> {
                payManager.orderStore.restoreIds.clear()
                payManager.orderStore.restoreIds.addAll(args.getOrNull(1).orEmpty().split(",").filter { it.isNotEmpty() })
                if (!restoreRegistered) payManager.registerRestoreReceiver(host.app)
                restoreRegistered = true
                host.app.sendBroadcast(Intent(PayManager.ACTION_PURCHASES_UPDATED))
                host.pump(300)
                host.report("hub-restore", payManager.orderStore.restoring.joinToString { it.productId })
            }
            // the hub warms its resolver up for its hosts, off the main thread
            "hub-dns" -> {
                val manager = DnsManager().also { DnsManager.instance = it }
                val logged = ShadowLog.getLogsForTag("DnsManager").size
                Thread(DnsPrefetchTask(manager)).apply { start(); join() }
                host.report("hub-dns", "${manager.hostsToPrefetch.size} hosts: " +
                    ShadowLog.getLogsForTag("DnsManager").drop(logged).joinToString { it.msg }.ifEmpty { "all resolved" })
            }
            // hub-cfg <env> [IDCInfo json]: the hub's environment and the server's IDC config, then the config of that environment
            "hub-cfg" -> {
                GlobalData.singleton().env = args.getOrNull(1).orEmpty()
                GlobalData.singleton().IDCInfo = args.drop(2).joinToString(" ")
                try {
                    val config = NetConfigManager()
                    config.init()
                    val cfg = config.getCfg()
                    host.report("hub-cfg", "domain ${cfg.domain} ips ${cfg.ipList?.toList()} hb ${cfg.hbDomain} detect ${cfg.detectDomain}" +
                        " domainFirst ${GlobalData.singleton().useDomainFirst}")
                } catch (e: Exception) {
                    host.report("hub-cfg", "threw $e")
                }
            }
            // hub-net <request> <code> <message> [body]: the hub's network answer to a request, handed to its callback adapter
            "hub-net" -> {
                val name = args.getOrNull(1).orEmpty()
                val answer = JsonResponse().apply {
                    request = RequestInfo(name)
                    code = args.getOrNull(2)?.toIntOrNull() ?: 0
                    message = args.getOrNull(3).orEmpty()
                    body = args.drop(4).joinToString(" ").ifEmpty { null }
                }
                val adapter = NetCallbackAdapter(RequestLogger(name), netCallBack, name)
                if (answer.code == 0) adapter.onSuccess(answer) else adapter.onFailure(answer)
            }
            else -> return false
        }
        return true
    }

    /** The pay core's network callback: what the adapters tell it. */
    private val netCallBack = object : ICTINetCallBack {
        override fun CentauriNetFinish(reqType: String, result: String) = host.report("hub-net", "finish $reqType $result")
        override fun CentauriNetError(reqType: String, errCode: Int, msg: String) = host.report("hub-net", "error $reqType $errCode $msg")
        override fun CentauriNetStop(reqType: String) = host.report("hub-net", "stop $reqType")
    }
}
