/*
 * Collects read-only debug snapshots (network headers and common params, locally stored purchases,
 * report public params, merged config values) as string maps, each returning an empty map unless
 * ProcessUtil2.isExampleApp() is true. The purchase snapshot queries the PurchaseStore database
 * three times and funnels each result list through addPurchasesToMap into one insertion-ordered
 * map. The config snapshot layers several sources into one map, so later sources override earlier
 * ones on a shared key.
 */
package com.renrinex.android.asdk.core

import android.content.Context
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.database.PurchaseStore
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.rainbow.RainbowConfig
import com.renrinex.android.asdk.core.report.datong.DTReportApi
import com.renrinex.android.asdk.core.utils.ProcessUtil2
import kotlin.jvm.JvmStatic

object ASDKDebugInfo : ASDKPublic {
    @JvmStatic
    fun getNetworkDebugInfo(): Map<String, String> {
        // Outside the example app the caller always gets an empty map, never partial data.
        if (!ProcessUtil2.isExampleApp()) return mutableMapOf()
        val map = mutableMapOf<String, String>()
        // The request is built only so its headers, as NetManager attaches them, can be read; it
        // is never sent.
        val request = NetManager.buildRequestBuilder("https:/www.baidu.com").build()
        request.headers.forEach {
            map[it.first] = it.second
        }
        // Common params are added after the headers, so a param with the same name as a header
        // replaces the header's value.
        map.putAll(
            NetManager.buildCommonParams("hello-test")
        )
        return map
    }

    fun addPurchasesToMap(purchases: ArrayList<Purchase>, map: LinkedHashMap<String, String>, type: String) {
        if (!ProcessUtil2.isExampleApp()) return
        purchases.forEach {
            // The key is the order id plus the type label on a new line, so one order listed under
            // two labels gives two entries, while a repeated id under the same label keeps only
            // the last purchase.
            map["${it.orderId}\n【${type}】"] = it.toString()
        }
    }

    /**
     * Get purchase order list
     */
    @JvmStatic
    fun getPurchaseDebugInfo(): Map<String, String> {
        if (!ProcessUtil2.isExampleApp()) return mutableMapOf()
        val map = LinkedHashMap<String, String>()
        var database = PurchaseStore.database
        // require throws IllegalArgumentException if the store's database is not open yet.
        require(database != null)
        val purchaseNotConfirm = database.purchaseDao().listPurchasesNeedConfirm()
            .map { it.toPurchase() as Purchase} as ArrayList<Purchase>
        // The LinkedHashMap keeps insertion order: orders needing confirmation first, then status
        // 1, then status 2.
        addPurchasesToMap(purchaseNotConfirm, map, "核验成功，未确认收款")

        database = PurchaseStore.database
        require(database != null)
        val purchaseNotLook = database.purchaseDao().listPurchasesWithStatus(1)
            .map { it.toPurchase() as Purchase} as ArrayList<Purchase>
        addPurchasesToMap(purchaseNotLook, map, "未核验")

        database = PurchaseStore.database
        require(database != null)
        val purchaseNotSubmit = database.purchaseDao().listPurchasesWithStatus(2)
            .map { it.toPurchase() as Purchase} as ArrayList<Purchase>
        addPurchasesToMap(purchaseNotSubmit, map, "已提交核验")
        return map
    }

    @JvmStatic
    fun getReportParams(): Map<String, String> {
        if (!ProcessUtil2.isExampleApp()) return mutableMapOf()
        return DTReportApi.getPublicParams()
    }

    @JvmStatic
    fun getConfigSnapshot():Map<String, String>{
        if (!ProcessUtil2.isExampleApp()) return mutableMapOf()
        val resultMap = mutableMapOf<String, String>()
        val configs = HashMap<String, String>().apply {
            putAll(RainbowConfig.spCache)
            // RainbowConfig.cache is put after spCache, so it wins on a shared key.
            putAll(RainbowConfig.cache)
        }
        resultMap.putAll( configs)
        //sp cache
        val sp = ASDKManager.app.getSharedPreferences("app_asdk_sp", Context.MODE_PRIVATE)
        // SharedPreferences values of any type are stored via toString() and override the Rainbow
        // values.
        sp.all.forEach {
            resultMap[it.key] = it.value.toString()
        }

        // Applied last, so ASDKManager.getNowConfigs() has the final say on any key.
        ASDKManager.getNowConfigs().forEach {
            resultMap[it.key] = it.value
        }
        return resultMap
    }
}
