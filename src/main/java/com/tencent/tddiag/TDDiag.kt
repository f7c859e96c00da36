package com.tencent.tddiag

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import com.tencent.tddiag.proguard.DebugConfig
import com.tencent.tddiag.proguard.TDDiagCore
import com.tencent.tddiag.protocol.UploadListener
import com.tencent.tddiag.util.ProcessUtil
import java.io.File

/**
 * SDK 入口
 */
object TDDiag {
    /**
     * SDK 初始化
     * @param context [Context] Context
     * @param config [TDDiagConfig] 配置信息
     */
    @JvmStatic
    fun initialize(context: Context, config: TDDiagConfig) {
        initializeInternal(context, config, null)
    }


    /**
     * SDK 初始化
     * @param context [Context] Context
     * @param config [TDDiagConfig] 配置信息
     * @param host [Boolean] 是否为宿主进程
     */
    @JvmStatic
    fun initialize(context: Context, config: TDDiagConfig, host : Boolean) {
        initializeInternal(context, config, host)
    }

    /**
     * A null host means the process role is worked out with ProcessUtil.isMainProcess instead of
     * being supplied by the caller.
     */
    @JvmStatic
    private fun initializeInternal(context: Context, config: TDDiagConfig, host: Boolean?) {
        // 防止误使用 activity 导致内存泄漏
        val realContext = if (context is Activity) {
            context.applicationContext
        } else {
            context
        }
        // A debug flag that is already set is kept. Otherwise it comes from the manifest's
        // debuggable flag, and any failure reading it counts as release.
        if (DebugConfig.debug == null) {
            DebugConfig.debug = try {
                // Infix "and" binds tighter than "!=", so this reads as (flags and
                // FLAG_DEBUGGABLE) != 0.
                realContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
            } catch (e: Throwable) {
                false
            }
        }
        try {
            TDDiagCore.initialize(realContext, config, host ?: ProcessUtil.isMainProcess(realContext))
        } catch (e: Throwable) {
            // Only an explicit false swallows the error. A null flag is treated like debug, so the
            // error is rethrown and shows up during development.
            if (DebugConfig.debug != false) {
                throw e
            } else {
                e.printStackTrace()
            }
        }
    }

    /**
     * 处理推送文本
     * @param data [String] 推送文本
     */
    @JvmStatic
    fun onPush(data: String) {
        try {
            with(TDDiagCore) {
                // Every entry point checks initialization inside the same try. Calling before
                // initialize therefore throws in debug and is only printed in release.
                checkInitialized()
                onPush(data)
            }
        } catch (e: Throwable) {
            if (DebugConfig.debug != false) {
                throw e
            } else {
                e.printStackTrace()
            }
        }
    }

    /**
     * 设置用户 id
     * @param id [String] 用户 id
     */
    @JvmStatic
    fun setUserId(id: String) {
        try {
            with(TDDiagCore) {
                checkInitialized()
                setUserId(id)
            }
        } catch (e: Throwable) {
            if (DebugConfig.debug != false) {
                throw e
            } else {
                e.printStackTrace()
            }
        }
    }

    /**
     * 提交实时同步任务
     */
    @JvmStatic
    fun syncConfig(force: Boolean = false): Boolean {
        // When the sync fails and the error is swallowed, the result is false.
        return try {
            with(TDDiagCore) {
                checkInitialized()
                syncNow(force)
            }
        } catch (e: Throwable) {
            if (DebugConfig.debug != false) {
                throw e
            } else {
                e.printStackTrace()
                false
            }
        }
    }

    /**
     * 提交上传任务，或者把上传任务保存到本地
     * @param param [UploadParam] 上传日志参数
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun upload(param: UploadParam) {
        try {
            with(TDDiagCore) {
                checkInitialized()
                // isSaveSync is passed through, so one parameter object decides whether the task
                // is uploaded or saved locally.
                uploadLog(param.toUploadTask(), param.isSaveSync())
            }
        } catch (e: Throwable) {
            if (DebugConfig.debug != false) {
                throw e
            } else {
                e.printStackTrace()
            }
        }
    }

    /**
     * 提交上传任务，或者把上传任务保存到本地
     * 使用 [TDDiag.upload] 方法代替
     * @param label [String] 日志标记
     * @param fileList [List] 需要额外上传的 file 列表
     * @param summary [String] 对于上传文件的描述 日志原因
     * @param extraInfo [String] 额外信息
     * @param listener [UploadListener] 额外的上传监听
     * @param saveSync [Boolean] 是否保存至本地，默认上传
     */
    @Deprecated("Use TDDiag.upload(param) instead")
    @JvmStatic
    @Throws(InterruptedException::class)
    fun uploadFiles(
        label: String,
        fileList: List<File>,
        summary: String? = null,
        extraInfo: String? = null,
        listener: UploadListener? = null,
        saveSync: Boolean = false
    ) {
        // The deprecated overloads only translate their arguments into an UploadParam, so they
        // share upload's error handling.
        return upload(
            UploadParam(label)
                .setExtraFiles(fileList)
                .setExtraInfo(summary, extraInfo)
                .setListener(listener, listener != null)
                .setSaveSync(saveSync)
        )
    }

    /**
     * 提交上传任务，或者把上传任务保存到本地
     * 使用 [TDDiag.upload] 方法代替
     * @param label [String] 日志标记
     * @param startTimestamp [Long] 日志开始时间戳
     * @param endTimestamp [Long] 日志结束时间戳
     * @param extraPathList [List] 需要额外上传的路径列表
     * @param summary [String] 对于上传文件的描述 日志原因
     * @param extraInfo [String] 额外信息
     * @param listener [UploadListener] 额外的上传监听
     * @param saveSync [Boolean] 是否保存至本地，默认上传
     * @param sizeLimit [Long] 上传 log 文件的大小上限
     */
    @Deprecated("Use TDDiag.upload(param) instead")
    @JvmStatic
    @Throws(InterruptedException::class)
    fun uploadLogs(
        label: String,
        startTimestamp: Long,
        endTimestamp: Long,
        extraPathList: List<String>? = null,
        summary: String? = null,
        extraInfo: String? = null,
        listener: UploadListener? = null,
        saveSync: Boolean = false,
        sizeLimit: Long = Long.MAX_VALUE
    ) {
        return upload(
            UploadParam(label)
                .setTimestamp(startTimestamp, endTimestamp)
                .let {
                    // A null list skips setExtraPaths and leaves UploadParam's own default in
                    // place.
                    if (extraPathList != null) {
                        it.setExtraPaths(extraPathList)
                    } else {
                        it
                    }
                }
                .setExtraInfo(summary, extraInfo)
                .setListener(listener, listener != null)
                .setSaveSync(saveSync)
                .setSizeLimit(sizeLimit)
        )
    }

    /**
     * 提交上传任务，或者把上传任务保存到本地
     * 使用 [TDDiag.upload] 方法代替
     * @param label [String] 日志标记
     * @param pathList [List] 需要额外上传的路径列表
     * @param summary [String] 对于上传文件的描述 日志原因
     * @param extraInfo [String] 额外信息
     * @param listener [UploadListener] 额外的上传监听
     * @param saveSync [Boolean] 是否保存至本地，默认上传
     */
    @Deprecated("Use TDDiag.upload(param) instead")
    @JvmStatic
    @Throws(InterruptedException::class)
    fun uploadPaths(
        label: String,
        pathList: List<String>,
        summary: String? = null,
        extraInfo: String? = null,
        listener: UploadListener? = null,
        saveSync: Boolean = false
    ) {
        return upload(
            UploadParam(label)
                .setExtraPaths(pathList)
                .setExtraInfo(summary, extraInfo)
                .setListener(listener, listener != null)
                .setSaveSync(saveSync)
        )
    }
}
