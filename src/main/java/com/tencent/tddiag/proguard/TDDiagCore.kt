/*
 * Process-wide core that initialize() sets up. It stores the context and adapters, builds a
 * single-thread executor and a config manager, and registers one broadcast receiver per process.
 * In the host process it also creates the upload manager. Uploads, pushes, syncs and user id
 * changes run only in the host process, and from any other process uploadLog forwards the task as
 * a broadcast. Nearly every member needs initialize() to have run, because the lateinit fields and
 * context throw before then. The client info that setUserId builds gates uploads, syncs and push
 * handling until a non-empty guid is set.
 */
package com.tencent.tddiag.proguard

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.tencent.tddiag.TDDiagConfig
import com.tencent.tddiag.protocol.ClientInfo
import com.tencent.tddiag.protocol.DeviceInfoAdapter
import com.tencent.tddiag.protocol.LogLevel
import com.tencent.tddiag.protocol.LoggerAdapter
import com.tencent.tddiag.upload.UploadTask
import com.tencent.tddiag.util.LogUtil
import com.tencent.tddiag.util.ProcessUtil
import com.tencent.tddiag.util.RequestUtil
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.Executors

internal object TDDiagCore {

  lateinit var executor: Executor
  private lateinit var configManager: ConfigManager
  private lateinit var uploadManager: UploadManager
  lateinit var loggerAdapter: LoggerAdapter
  lateinit var deviceInfoAdapter: DeviceInfoAdapter

  private var appContext: Context? = null
  private var appVersion: String? = null
  private var clientInfo: ClientInfo? = null
  /**
   * The Handler is created on first use of handler, so the main Looper is only looked up then.
   */
  private val handlerLazy = lazy {
    Handler(Looper.getMainLooper())
  }

  fun initialize(app: Context, config: TDDiagConfig, isHost: Boolean) {
    LogUtil.setLoggerAdapter(config.loggerAdapter)
    LogUtil.i("tddiag.core", "init host=$isHost")
    appContext = app
    ProcessUtil.setHostProcess(isHost)
    RequestUtil.setEnvironment(config.environment)
    appVersion = config.appVersion
    loggerAdapter = config.loggerAdapter
    deviceInfoAdapter = config.deviceInfoAdapter
    // Tasks on this executor run one at a time in submission order, and the config manager shares
    // it.
    executor = Executors.newSingleThreadScheduledExecutor()
    configManager = ConfigManager(app, config.appId, config.appKey, executor)
    // the receiver is registered only once per process
    if (UploadReceiver.registered.compareAndSet(false, true)) {
      val intentFilter = IntentFilter().apply {
        addAction("com.tencent.tddiag.ACTION_FLUSH_LOG")
        // The host process listens for upload requests. Other processes listen for the color level
        // changes that the host broadcasts.
        when {
          isHost -> addAction("com.tencent.tddiag.ACTION_UPLOAD_LOG")
          else -> addAction("com.tencent.tddiag.ACTION_SET_COLOR_LEVEL")
        }
      }
      // Senders must hold this package-scoped permission, or the receiver does not get their
      // broadcasts.
      val broadcastPermission = "${app.packageName}.permission.TDOS_DIAGNOSE_BROADCAST"
      when {
        // On Android 13 and later the flag form is used, and RECEIVER_NOT_EXPORTED keeps other
        // apps from reaching the receiver.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> app.registerReceiver(
          UploadReceiver(),
          intentFilter,
          broadcastPermission,
          null,
          Context.RECEIVER_NOT_EXPORTED,
        )

        else -> app.registerReceiver(
          UploadReceiver(),
          intentFilter,
          broadcastPermission,
          null,
        )
      }
    }
    if (isHost) {
      uploadManager = UploadManager(app, config)
      // The preferences write waits 10 seconds on the main handler and then runs on the executor,
      // off the main thread.
      handler.postDelayed(DelayedCallbackRunnable {
        executor.execute(BuglyInitTask(context))
      }, 10_000L)
    }
  }

  val handler: Handler by handlerLazy

  fun setUserId(guid: String) {
    LogUtil.i("tddiag.core", "setGuid $guid")
    if (!ProcessUtil.isHostProcess()) {
      error("call on host process only")
    }
    // Passing the same guid again does nothing. A new guid rebuilds the client info and, if
    // non-empty, starts a config sync.
    if (clientInfo?.guid != guid) {
      UploadReporter.deviceId = guid
      clientInfo = ClientInfo(
        context = context,
        guid = guid,
        uuid = InstallId.get(context),
        deviceInfo = deviceInfoAdapter,
        appVersion = appVersion,
      )
      // An empty guid still replaces the client info, and from then on uploads other than type 3,
      // pushes and syncs are refused.
      if (guid.isNotEmpty()) {
        configManager.sync(clientInfo!!, false, 0)
      }
    }
  }

  fun uploadLog(task: UploadTask, saveSync: Boolean) {
    when {
      ProcessUtil.isHostProcess() -> uploadLogInternal(task, saveSync)
      else -> {
        UploadReceiver.broadcastToSelf(
          context,
          Intent("com.tencent.tddiag.ACTION_UPLOAD_LOG").putExtra("task", RequestUtil.toJson(task))
            .putExtra("saveSync", saveSync),
        )
        // With saveSync the calling thread blocks for 500 ms and returns without any listener
        // callbacks.
        if (saveSync) {
          Thread.sleep(500L)
          return
        }
        // The outcome is not known outside the host, so the listener gets onStart and then
        // onSuccess posted to the main thread right away, in that order.
        task.listener?.let {
          LogUtil.e("tddiag.core", "listener only available in host process", IllegalStateException("not host process"))
          handler.post(CallbackRunnable {
            it.onStart()
          })
          handler.post(CallbackRunnable {
            it.onSuccess()
          })
        }
      }
    }
  }

  fun uploadLogInternal(task: UploadTask, saveSync: Boolean) {
    LogUtil.i("tddiag.core", "uploadLogInternal sync=$saveSync")
    if (!ProcessUtil.isHostProcess()) {
      error("call on host process only")
    }
    // upload type 3 may go without a guid
    if (task.uploadType != 3) {
      if (clientInfo?.guid.isNullOrEmpty()) {
        LogUtil.e("tddiag.core", "can not upload, call TDDiag.setUserId() first", IllegalStateException("guid not set"))
        return
      }
    } else if (clientInfo == null) {
      // With no guid, type 3 builds client info with an empty guid once, and a later setUserId
      // with a new guid replaces it.
      clientInfo = ClientInfo(
        context = context,
        guid = "",
        uuid = InstallId.get(context),
        deviceInfo = deviceInfoAdapter,
        appVersion = appVersion,
      )
    }
    task.clientInfo = clientInfo!!
    when {
      // saveSync stores the task on the calling thread with the flag set to true. Otherwise the
      // upload manager's executor enqueues the task later.
      saveSync -> {
        UploadTaskStore.assignTaskKey(task)
        UploadTaskStore.saveTask(task, uploadManager.context, true)
      }

      else -> uploadManager.executor.execute(EnqueueUploadRunnable(uploadManager, task))
    }
  }

  fun onPush(data: String) {
    LogUtil.i("tddiag.core", "onPush $data")
    if (!ProcessUtil.isHostProcess()) {
      error("call on host process only")
    }
    if (clientInfo?.guid.isNullOrEmpty()) {
      LogUtil.i("tddiag.core", "ignored push due to guid not set")
      return
    }
    // Push-triggered syncs pass true and 1, whereas setUserId passes false and 0.
    configManager.sync(clientInfo!!, true, 1)
  }

  fun syncNow(force: Boolean): Boolean {
    LogUtil.i("tddiag.core", "sync force=$force")
    if (!ProcessUtil.isHostProcess()) {
      error("call on host process only")
    }
    if (clientInfo?.guid.isNullOrEmpty()) {
      LogUtil.i("tddiag.core", "can not sync, call TDDiag.setUserId() first")
      return false
    }
    // Returns the config manager's result, or false when no guid is set.
    return configManager.sync(clientInfo!!, force, 0)
  }

  object InstallId {
    var value: String? = null

    /**
     * The id is cached in memory after the first call, so the preference is read only once. A
     * random UUID is generated and saved only when none is stored.
     */
    fun get(context: Context): String {
      if (value == null) {
        val sp = context.getSharedPreferences("tddiag_uuid", Context.MODE_PRIVATE)
        var uid = try {
          sp.getString("uuid", null)
        } catch (_: ClassCastException) {
          null
        }
        if (uid == null) {
          uid = UUID.randomUUID().toString()
          sp.edit().putString("uuid", uid).apply()
        }
        value = uid
      }
      return value!!
    }
  }

  /**
   * Reading context throws when initialize() has not run, so this call only performs that check.
   */
  fun checkInitialized() {
    context
  }

  val context: Context
    get() {
      return appContext ?: error("must call TDDiag.initialize() first")
    }

  fun setColorLevel(@LogLevel level: Int, broadcast: Boolean) {
    LogUtil.i("tddiag.core", "setColorLevel $level")
    // The local logger is always updated, but only the host rebroadcasts the level to the other
    // processes' receivers.
    loggerAdapter.setColorLevel(level)
    if (broadcast && ProcessUtil.isHostProcess()) {
      UploadReceiver.broadcastToSelf(
        context,
        Intent("com.tencent.tddiag.ACTION_SET_COLOR_LEVEL").putExtra("level", level),
      )
    }
  }
}
