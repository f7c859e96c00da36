/*
 * Serves string config values from a two-level store: the in-memory cache, filled by full network
 * fetches, and spCache, restored from the "rainbow_config" shared preferences. requestConfigs
 * answers from cache when every key is present and otherwise starts a full fetch through
 * fetchAllConfig. Callbacks wait in listeners while a single fetch runs, guarded by
 * configFetching. When the fetch completes, each waiting callback is called with cache and
 * removed. init() restores the stored copy on a shared executor and starts the first fetch at the
 * same time.
 */
package com.renrinex.android.asdk.core.rainbow

import android.content.Context
import android.text.TextUtils

import androidx.core.content.edit

import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.entity.GetConfigReq
import com.renrinex.android.asdk.core.net.service.ApiServiceImpl
import com.renrinex.android.asdk.core.net.service.getConfigCoroutine
import com.renrinex.android.asdk.core.thread.ExecutorHolder
import com.renrinex.android.asdk.core.thread.ThreadHandlers
import com.renrinex.android.asdk.core.utils.JsonUtil

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

object RainbowConfig {

    private val logger = LoggerFactory.getLogger("RainbowConfigUtilsLog")

    /**
     * Guarded by this object's monitor, so a second fetchAllConfig call only queues its callback
     * while a fetch is in flight.
     */
    private var configFetching = false
    /**
     * Values from the last fetch; entries are only added, never removed.
     */
    internal val cache = ConcurrentHashMap<String, String>()
    /**
     * Holds values from shared preferences until a fetch result is applied, then it is cleared.
     */
    internal val spCache = ConcurrentHashMap<String, String>()
    private val listeners = CopyOnWriteArraySet<MapCallback>()

    /**
     * The lookup order is cache, then spCache, then the empty string. A key found in neither gives
     * "" rather than null.
     */
    fun getConfig(key: String): String? {
        if (cache.containsKey(key)) {
            return cache[key]
        }
        if (spCache.containsKey(key)) {
            return spCache[key]
        }
        return ""
    }

    fun requestConfig(key: String, listener: StringCallback) {
        requestConfigs(arrayOf(key)
        ) { result -> notifyStringResult(key, listener, result) }
    }

    private fun notifyStringResult(
        key: String,
        listener: StringCallback,
        result: Map<String, String>,
    ) {
        val value = result[key]
        // An absent key is reported as "", matching getConfig.
        if (null == value) {
            listener.onMessage("")
        } else {
            listener.onMessage(value)
        }
    }

    @Synchronized
    fun requestConfigs(keys: Array<String>, listener: MapCallback?) {
        // An empty key list or a null listener returns without ever calling the listener.
        if (keys.isEmpty() || null == listener) {
            logger.info("keys is empty or  listener is null when request config")
            return
        }
        logger.debug("request config: " + keysToString(keys) + ", useCache: true")

        val result = HashMap<String, String>()
        val missKeys: MutableList<String> = ArrayList()
        for (key in keys) {
            val value = cache[key]
            if (null == value) {
                missKeys.add(key)
            } else {
                result[key] = value
            }
        }

        // For example, with keys [a, b] and only a cached, result holds a and missKeys is [b], so
        // the fetch below runs. Only on a full hit is the listener called synchronously.
        if (missKeys.isEmpty()) {
            logger.debug("使用缓存-缓存完整: " + keysToString(keys) + " 时, 直接回调.")
            listener!!.onResult(result)
            return
        }

        logger.debug("使用缓存-缓存缺失- " + keysToString(keys) + " 时, 缓存缺失:" + missKeys.joinToString() + ", 再次请求")
        fetchConfigs(
            missKeys.toTypedArray()
        ) { selfResult -> mergeResult(result, listener, selfResult) }
    }

    private fun mergeResult(
        local: HashMap<String, String>,
        listener: MapCallback,
        remote: Map<String, String>,
    ) {
        // The remote values override local entries with the same key. Keys the fetch did not
        // return stay absent from the merged map.
        local.putAll(remote)
        listener.onResult(local)
    }

    @Synchronized
    private fun fetchConfigs(keys: Array<String>, listener: MapCallback) {
        // A missing key triggers a full fetch of all config, and the full result is cut down to
        // the requested keys afterwards.
        fetchAllConfig(MapCallback { value -> dispatchKeysResult(keys, listener, value) }, "biz")
    }

    private fun dispatchKeysResult(
        keys: Array<String>,
        listener: MapCallback,
        result: Map<String, String>,
    ) {
        // The result passed in is the live cache map, so the requested keys are copied into a
        // separate map before it is handed on.
        val effectResult: MutableMap<String, String> = HashMap()
        for (key in keys) {
            if (result.containsKey(key)) {
                effectResult[key] = result[key].toString()
            }
        }
        logger.debug("结果回调: " + keysToString(keys) + " 进行回调.")
        listener.onResult(effectResult)
    }

    /**
     * The restore from shared preferences runs on the shared executor while initFetch starts, so
     * the two can overlap.
     */
    fun init() {
        // 启动
        ExecutorHolder.getSharedExecutor()
            .execute { reLoadFromSpTask() }
        initFetch()
    }

    private fun initFetch() {
        fetchAllConfig(MapCallback { value -> logInitFetchDone(value) }, "init")
    }

    private fun reLoadFromSpTask() {
        restoreConfigFromSp()
    }

    private fun logInitFetchDone(result: Map<String, String>) {
        logger.info(
            "init fetch done,size:" + result.size
                    + ", cache:" + cache.size
                    + ", sp cache:" + spCache.size
        )
        logger.info("record config: " + cache.size + ", " + spCache.size)
    }

    fun fetchAllConfig(listener: MapCallback, from: String) {
        synchronized(this) {
            // The callback is registered before the in-flight check, so callers arriving during a
            // fetch are served by that fetch's completion.
            listeners.add(listener)
            if (configFetching) {
                return
            }
            logger.debug("fetchAllConfig full fetch, source: $from")
            this.configFetching = true

            val getConfigReq = GetConfigReq()
            val apiService = ApiServiceImpl(ASDKManager.app)

            // This local listener shadows the parameter and receives the raw fetch outcome for
            // onFetchAllResult.
            val listener =
                ForegroundStateCallback { appInForeground, result ->
                    onFetchAllResult(appInForeground, result)
                }
            CoroutineScope(Dispatchers.IO).launch {
                apiService.getConfigCoroutine(getConfigReq, listener)
            }
        }
    }

    @Synchronized
    private fun keysToString(keys: Array<String>): String {
        if (keys.isEmpty()) {
            return ""
        }
        // For example, ["a", "b"] yields "key:(index|key) 0:a 1:b ".
        val result = StringBuilder("key:(index|key) ")
        for (i in keys.indices) {
            result.append(i).append(":").append(keys[i]).append(" ")
        }
        return result.toString()
    }

    private fun onFetchAllResult(appInForeground: Boolean, payload: Map<String, String>) {
        // When the callback reports false, the stored copy is used: it is loaded if not yet in
        // memory, copied into cache, waiting callbacks are notified, and spCache is emptied.
        if (!appInForeground) {
            logger.info("request all config succeed, but payload is empty")
            synchronized(this) {
                if (spCache.isEmpty()) {
                    restoreConfigFromSp()
                }
                if (!spCache.isEmpty()) {
                    cache.putAll(spCache)
                }
                configFetching = false
                notifyListeners()
                spCache.clear()
            }
        } else {
            // The payload is written on the handler from ThreadHandlers.getDefaultHandler(); the
            // !! throws if that handler is null.
            ThreadHandlers.getDefaultHandler()!!.post(
                { writeConfigToCache(payload) }
            )
        }
    }

    private fun writeConfigToCache(payload: Map<String, String>) {
        synchronized(this) {
            // This merges into cache, so keys absent from this payload keep their older values in
            // memory. The stored copy below holds only this payload.
            cache.putAll(payload)
            // The flag is cleared and callbacks are notified before the payload is persisted, so
            // callers do not wait on the preferences write.
            configFetching = false
            notifyListeners()
            logger.debug("the size written to sp: " + payload.size)

            val json = JsonUtil.json
            val strJson =
                json.encodeToString(MapSerializer(String.serializer(), String.serializer()), payload)
            logger.debug("向 sp 中写入的内容: $strJson")

            val sharedPreferences =
                ASDKManager.app.getSharedPreferences("rainbow_config", Context.MODE_PRIVATE)
            sharedPreferences.edit {
                putString("config_key", strJson)
            }
            logger.info("fetch full config succeed,refresh cache, value count: " + payload.size)
            spCache.clear()
        }
    }

    private fun restoreConfigFromSp() {
        val now = System.currentTimeMillis()
        val sharedPreferences =
            ASDKManager.app.getSharedPreferences("rainbow_config", Context.MODE_PRIVATE)
        val cacheString = sharedPreferences.getString("config_key", "")
        // A missing or empty stored string leaves spCache unchanged.
        if (TextUtils.isEmpty(cacheString)) {
            logger.debug("sp from config is empty")
            return
        }
        val map = JsonUtil.decodeStringMap(cacheString!!)
        logger.debug(
            Thread.currentThread().name + " reStoreConfig cost: " + (System.currentTimeMillis() - now) + ", map: " + map
        )
        if (!map.isEmpty()) {
            spCache.putAll(map)
        }
        logger.debug("recovered config size from sp: " + spCache.size)
    }

    @Synchronized
    private fun notifyListeners() {
        logger.debug("拉到数据进行回调. 待通知监听器个数:" + listeners.size)
        // Removing entries while iterating is allowed because a CopyOnWriteArraySet iterator walks
        // a snapshot. Each callback runs once and gets the live cache map.
        for (listener in listeners) {
            listener.onResult(cache)
            listeners.remove(listener)
        }
        logger.info("listeners size: " + listeners.size)
    }
}
