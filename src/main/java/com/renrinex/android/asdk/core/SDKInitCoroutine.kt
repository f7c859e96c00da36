/*
 * Runs SDK start-up as one suspend sequence: it fetches app info from the server, fills shared
 * ASDKManager, HostManager and LoginManager2 state from it, checks the install signature through
 * NetCore, then starts payment channels and loads web cookie configs. Every failure before payment
 * setup clears ASDKManager.initJob, records ASDKManager.lastInitError, reports an event and
 * invokes the callback with false, then returns. On success the callback is not called by run()
 * itself; it is passed through fetchAndCreatePayChannel to onInitFinished, which finishes the
 * success bookkeeping first. The cookie config load at the end runs after payment setup has been
 * started, and its errors are only printed.
 */
package com.renrinex.android.asdk.core

import android.content.Context
import android.content.res.AssetManager
import android.text.TextUtils
import com.renrinex.android.asdk.base.ASDKNotInitializedException
import com.renrinex.android.asdk.base.InitContextCheckException
import com.renrinex.android.asdk.channel.web.PayWebPreloader
import com.renrinex.android.asdk.channel.web.WebChannelPluginConfigSerializer
import com.renrinex.android.asdk.channel.web.WebResourceCache
import com.renrinex.android.asdk.core.ASDKManager.logger
import com.renrinex.android.asdk.core.login.LoginManager2
import com.renrinex.android.asdk.core.login.LoginMethodComparator
import com.renrinex.android.asdk.core.manager.HostManager
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.report.AppHolder
import com.renrinex.android.asdk.core.report.ErrorInfo
import com.renrinex.android.asdk.core.report.datong.DTReportApi.reportEventAsync
import com.renrinex.android.asdk.core.utils.JsonUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import java.io.FileInputStream

/**
 * Either callback or config may be null; a null callback means the result is only visible through
 * ASDKManager state.
 */
class SDKInitCoroutine(private val callback: ((Boolean) -> Unit)?, private val config: SDKInitConfig? = null) {
companion object{
    /**
     * On success, marks init done (afterInitContextSuccess, initJob cleared) before the callback
     * runs, so the callback sees completed state; on failure only the callback runs.
     */
    private fun onInitFinished(config: SDKInitConfig?,callback: ((Boolean) -> Unit)?, success: Boolean) {
        if (success) {
            ASDKManager.afterInitContextSuccess(config)
            ASDKManager.initJob = null
            logger.info("init all success...")

            if (ASDKManager.initConfig?.isDebug == true) {
                // Debug-only logging of connection groups is launched on a separate scope so it
                // does not delay the callback.
                CoroutineScope(Dispatchers.Default).launch {
                    val connectionGroups = Connection.userDeviceIdGroup
                    logger.info("-----------------connectionGroups:" + connectionGroups)
                    for (entry in connectionGroups) {
                        logger.info("-----------------[]----$entry")
                    }
                }
            }
        }
        callback?.invoke(success)
    }
}
    suspend fun run() {

        ASDKManager.refreshDeviceInfo()

        // ## 从服务端获取初始化配置信息
        val appInfo = kotlin.runCatching {

            // A thrown call is caught by runCatching, recorded as lastInitError, and turned into a
            // null appInfo.
            val appInfo = ASDKManager.service.initSdk()
            reportEventAsync("asdk_init_result", ErrorInfo.putErrorInfo(LinkedHashMap(), null))
            appInfo
        }.onFailure {
            logger.error("init error. $it")

            // The same event name is reported for success (null error) and failure, told apart by
            // the error info.
            reportEventAsync("asdk_init_result", ErrorInfo.putErrorInfo(LinkedHashMap(), it))
            ASDKManager.lastInitError = it

        }.getOrNull()

        // A successful response without encryption data counts as failure too, because the signing
        // key and APK signatures come from it.
        if (appInfo?.encryption == null) {
            ASDKManager.initJob = null
            ASDKManager.lastInitError = Exception("app info empty")
            logger.error("init error. result empty.")
            appInfo?.loginMethodList
            callback?.invoke(false)
            return
        }
        logger.info("init method success.")

        // The package list is replaced, not merged; a null list from the server leaves it empty.
        ASDKManager.payChannelPackages.also {
            it.clear()
            it.addAll(appInfo.packageNames ?: emptyList())
        }

        // ## 根据接口返回值来填充域名列表
        appInfo.hosts?.biz?.takeIf { it.isNotEmpty() }?.forEach {
            if (!HostManager.apiHosts.contains(it)) {
                HostManager.apiHosts.add(it)
            }
        } ?: HostManager.logger.error("biz host is null.")
        appInfo?.hosts?.beaconReport?.takeIf { it.isNotEmpty() }?.forEach {
            if (!HostManager.reportHosts.contains(it)) {
                HostManager.reportHosts.add(it)
            }
        } ?: HostManager.logger.error("report host is null.")

        HostManager.logger.debug("1: ${HostManager.initHosts} 2: ${HostManager.apiHosts} 3: ${HostManager.reportHosts}")

        // ## 启动日志
        reportEventAsync("start_up", mutableMapOf<String?, String?>().apply {
            val sp = AppHolder.app.getSharedPreferences("app_asdk_sp", Context.MODE_PRIVATE)
            val firstIn = sp.getBoolean("first_in", false)
            sp.edit().putBoolean("first_in", true).commit()
            put("is_first_active", if (firstIn) "0" else "1") // 是否首次开启该应用
        })
        reportEventAsync("turn_foreground", mutableMapOf<String, String>())

        //获取app登录渠道方法
        val appLoginMethodList = arrayListOf<LoginMethod>().apply {
            if (appInfo.loginMethodList != null) addAll(appInfo.loginMethodList)
        }


        // An empty server list leaves any previously loaded login methods in place instead of
        // clearing them.
        if (appLoginMethodList.isNotEmpty()) {
            LoginManager2.loginMethods.apply {
                clear()
                addAll(appLoginMethodList.sortedWith(LoginMethodComparator()))
            }

            LoginManager2.log.info("init loginMethods-size:${appLoginMethodList.size}")
        }

        LoginManager2.log.debug("----loginMethods--size---${LoginManager2.loginMethods.size}")
        for (loginMethod in LoginManager2.loginMethods) {
            LoginManager2.log.info(loginMethod.toString())
        }


        logger.info("init loginMethodList." + appInfo.loginMethodList)
        // Stored before the context check, so it is set even if that check then fails.
        ASDKManager.signKey = appInfo.encryption.privateKey

        // ## 初始化安装校验和配置
        kotlin.runCatching {
            val apkSign = appInfo.encryption.apkSign.lowercase() ?: ""
            val debugSign = appInfo.encryption.debugApkSign.lowercase() ?: ""
            // A non-empty string from initContext means the signature check failed; because
            // runCatching is inline, the return inside exits run() entirely, not just the lambda.
            NetCore.initContext(ASDKManager.app, apkSign, debugSign)?.takeIf { !TextUtils.isEmpty(it) }?.let {
                logger.warn("init context error.")
                val initContextException = InitContextCheckException(it)
                reportEventAsync("init_context_result", ErrorInfo.putErrorInfo(LinkedHashMap(), initContextException))
                ASDKManager.lastInitError = ASDKNotInitializedException(it)
                ASDKManager.initJob = null
                callback?.invoke(false)
                return
            }
            reportEventAsync("init_context_result", ErrorInfo.putErrorInfo(LinkedHashMap(), null))
        }.onFailure {
            logger.warn("init context error. detail: $it")

            reportEventAsync("init_context_result", ErrorInfo.putErrorInfo(LinkedHashMap(), it))
            ASDKManager.lastInitError = it
            ASDKManager.initJob = null
            callback?.invoke(false)
            return
        }
        logger.info("init context success...")

        // ## 启动支付
        ASDKManager.fetchAndCreatePayChannel(config) { onInitFinished(config, callback, it) }
        ASDKManager.initRainbow()
        WebResourceCache.register()

        // Load the cookie configs and index them by domain
        try {
            // A stream that is neither an asset nor a local file is treated as freshly fetched and
            // written to the cache for later runs.
            WebResourceCache.openResourceStream(WebResourceCache.configUrl)?.use { stream ->
                val json = String(stream.readBytes(), Charsets.UTF_8)
                if (stream !is AssetManager.AssetInputStream && stream !is FileInputStream) {
                    WebResourceCache.saveToCache(WebResourceCache.configUrl, json)
                }
                val cookieConfigs = JsonUtil.json.decodeFromString(ListSerializer(WebChannelPluginConfigSerializer), json)
                // The index is rebuilt from scratch; if two configs list the same domain, the
                // later one in the list wins.
                WebResourceCache.hostConfigs.clear()
                cookieConfigs?.forEach { cookieConfig ->
                    for (domain in cookieConfig.names) {
                        WebResourceCache.hostConfigs[domain.toString()] = cookieConfig
                    }
                    // Each config is preloaded once, whether it lists zero or many domains.
                    PayWebPreloader.preload(cookieConfig)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

}
